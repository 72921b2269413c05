/*
 * Android calls these methods when it restores saved state. Both createFromParcel forms and
 * newArray pick the class by mode, and every mode, 5 or any other, yields SavedState.
 */
package cell;

import android.os.Parcel;
import android.os.Parcelable;

import navigation.SavedState;

/**
 * Parcelable creator of saved view states; mode picks the state class. Mode 5: the navigation
 * view's SavedState, read with the given class loader.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int mode;

    public SavedStateCreator(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
        switch (mode) {
            case 5:
            default:
                return new SavedState(parcel, loader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Used when the parcel is read without a class loader; it shares the mode switch by
        // delegating with null.
        return createFromParcel(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        switch (mode) {
            case 5:
            default:
                return new SavedState[size];
        }
    }
}
