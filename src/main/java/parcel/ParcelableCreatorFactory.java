/*
 * Rebuilds SavedState from a parcel that must hold only a null parent state; each successful read
 * returns the shared SavedState.EMPTY_STATE instance, and the overload without a class loader
 * delegates with a null loader.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import preference.state.SavedState;

/**
 * The creator of {@link SavedState} (kind 3): a parcel holding no parent state reads back as
 * SavedState.EMPTY_STATE.
 */
public final class ParcelableCreatorFactory implements Parcelable.ClassLoaderCreator<SavedState> {
    public final int kind;

    public ParcelableCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
        // Any non-null parent state is rejected with IllegalStateException rather than discarded.
        if (in.readParcelable(loader) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return SavedState.EMPTY_STATE;
    }

    @Override
    public SavedState createFromParcel(Parcel in) {
        return createFromParcel(in, null);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
