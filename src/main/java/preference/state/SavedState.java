/*
 * Base parcelable state that carries an optional parent state, with EMPTY_STATE standing for no
 * parent state.
 */
package preference.state;

import parcel.ParcelableCreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedState implements Parcelable {
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreatorFactory(3);
    public final Parcelable superState;

    public SavedState() {
        superState = null;
    }

    public SavedState(Parcelable sup) {
        if(sup == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // Passing EMPTY_STATE stores null, while passing null throws.
        superState = sup == EMPTY_STATE ? null : sup;
    }

    public SavedState(Parcel in, ClassLoader loader) {
        Parcelable p = in.readParcelable(loader);
        // A null read from the parcel becomes EMPTY_STATE, so a state written with a null parent
        // comes back holding EMPTY_STATE rather than null.
        if(p == null) {
            p = EMPTY_STATE;
        }
        superState = p;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
