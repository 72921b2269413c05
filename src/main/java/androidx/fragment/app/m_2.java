package androidx.fragment.app;

import android.content.DialogInterface;

import com.dradevex.cims.AddressEditView;
import com.dradevex.cims.CitySelector;

/**
 * Dismiss listener of a field's picker dialog: once the dialog is gone, the next tap on the
 * field opens it again instead of closing it.
 * 1 AddressEditView's building tree, 2 CitySelector's area tree.
 */
public final class m_2 implements DialogInterface.OnDismissListener {
    public final int a;
    public final Object b;

    public m_2(int mode, Object owner) {
        this.a = mode;
        this.b = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (a == 1) {
            ((AddressEditView) b).dialogShowing = false;
        } else {
            ((CitySelector) b).dialogShowing = false;
        }
    }
}
