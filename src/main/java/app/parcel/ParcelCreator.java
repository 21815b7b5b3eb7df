/*
 * Rebuilds DeviceConfig objects from a Parcel and makes typed arrays for them, whatever the kind.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.model.DeviceConfig;

/** Parcelable.Creator of DeviceConfig (kind 5, its only kind). */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Delegates all reading to DeviceConfig's Parcel constructor.
        return new DeviceConfig(in);
    }

    @Override
    public Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, as the Creator contract expects.
        return new DeviceConfig[size];
    }
}
