/*
 * Carries a position, a mode and an owner to an edit dialog. When the dialog reports it is done,
 * mode 6 redraws that one row and other modes do nothing.
 */
package app.ui;

import app.ui2.ActionCallback;

import com.dradevex.cims.ActivitySchedule;

/**
 * Told when an edit dialog has saved the row at position. Mode 6: a schedule edited from
 * ActivitySchedule's row menu; the dialog wrote the new values into the row itself, so the
 * list only redraws that row.
 */
public final class RowSavedCallback implements ActionCallback {
    public final int position;
    public final int mode;
    public final Object owner;

    public RowSavedCallback(int position, int mode, Object owner) {
        this.position = position;
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDone() {
        switch (mode) {
            // notifyItemChanged redraws only the row at position, without reloading the rest of
            // the list.
            case 6:
                ((ActivitySchedule) owner).adapter.notifyItemChanged(position);
                break;
            default:
                break;
        }
    }
}
