/*
 * Parcelable view state that carries an extra Bundle after the superclass state. writeToParcel
 * writes the Bundle last, and the parcel constructor reads it back in the same order, so both
 * sides must stay in step.
 */
package navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cell.SavedStateCreator;
import androidx.customview.view.AbsSavedState;

public final class SavedState extends AbsSavedState
{
    // Class fields

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(5);

    // Object fields

    public Bundle savedBundle;

    // Constructor

    public SavedState(Parcel parcel, ClassLoader loader)
    {
        super(parcel, loader);
        this.savedBundle = parcel.readBundle(loader);
    }

    /**
     * savedBundle stays null until a caller sets it; writeBundle accepts null, and readBundle then
     * returns null.
     */
    public SavedState(Parcelable parcelable)
    {
        super(parcelable);
    }

    // Methods

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        parcel.writeBundle(this.savedBundle);
    }
}
