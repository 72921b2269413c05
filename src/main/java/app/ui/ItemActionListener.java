/*
 * Carries a list position, a mode and an owner from the screen that opened a string dialog, and
 * applies the dialog's answer to the owner's list. Both callbacks act only for mode 4 and ignore
 * every other mode.
 */
package app.ui;

import app.ui2.StringResultListener;

import com.dradevex.cims.ActivityLogin;

/**
 * Answers the edit-server dialog for one entry of a list. Mode 4: the login screen's saved
 * servers, where a new value replaces the entry at position and a confirmed delete removes it;
 * either change marks the server field edited so the history is written at the next login.
 */
public final class ItemActionListener implements StringResultListener {
    /**
     * Index into the owner's list, fixed at construction, so the list must not be reordered or
     * shortened between opening the dialog and its answer.
     */
    public final int position;
    public final int mode;
    public final Object owner;

    public ItemActionListener(int position, int mode, Object owner) {
        this.position = position;
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onValue(String value) {
        switch (mode) {
            case 4: {
                ActivityLogin login = (ActivityLogin) owner;
                login.savedServers.set(position, value);
                login.serverEdit.edited = true;
                // A null adapter only skips the redraw; the list and the edited flag still change.
                if (login.serverAdapter != null) login.serverAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onDismiss() {
        switch (mode) {
            case 4: {
                ActivityLogin login = (ActivityLogin) owner;
                login.savedServers.remove(position);
                login.serverEdit.edited = true;
                if (login.serverAdapter != null) login.serverAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
