/*
 * Round-trips `SavedState` through a `Parcel`. It checks that a parent `Bundle` survives the trip,
 * and that `EMPTY_STATE`, whether given as parent or written out itself, comes back as the same
 * shared instance.
 */
package preference.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    @Test
    public void parentStateSurvivesAParcelAndNoParentReadsBackAsTheEmptyState() {
        Bundle parent = new Bundle();
        parent.putString("k", "v");
        Parcel parcel = Parcel.obtain();
        new SavedState(parent) { }.writeToParcel(parcel, 0);
        // The position is rewound so that reading starts where writing began.
        parcel.setDataPosition(0);
        SavedState read = new SavedState(parcel, getClass().getClassLoader()) { };
        assertEquals("v", ((Bundle) read.superState).getString("k"));

        // EMPTY_STATE as parent is stored as no parent at all.
        assertNull(new SavedState(SavedState.EMPTY_STATE) { }.superState);
        parcel = Parcel.obtain();
        SavedState.EMPTY_STATE.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // `CREATOR` returns the `EMPTY_STATE` instance itself, not a copy.
        assertSame(SavedState.EMPTY_STATE, SavedState.CREATOR.createFromParcel(parcel));
        parcel.setDataPosition(0);
        // Reading the same parcel with a null class loader also gives `EMPTY_STATE` as the parent.
        assertSame(SavedState.EMPTY_STATE, new SavedState(parcel, null) { }.superState);
    }
}
