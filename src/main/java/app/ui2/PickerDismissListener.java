/*
 * Clears the owner's dialogShowing flag on every dismissal, whether by choice, back press or
 * dismiss(), so the owner's next tap reopens the picker; the mode, fixed at construction, decides
 * which owner type the flag is cleared on.
 */
package app.ui2;

import android.content.DialogInterface;

import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.CitySelector;

/**
 * Dismiss listener of a field's picker dialog: once the dialog is gone, the next tap on the
 * field opens it again instead of closing it.
 * 1 AddressEditView's building tree, 2 CitySelector's area tree.
 */
public final class PickerDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object owner;

    public PickerDismissListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any mode other than 1 takes the CitySelector path.
        if (mode == 1) {
            ((AddressEditView) owner).dialogShowing = false;
        } else {
            ((CitySelector) owner).dialogShowing = false;
        }
    }
}
