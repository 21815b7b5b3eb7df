package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.model.DeviceConfig;

/** Parcelable.Creator by kind; kind 5 rebuilds a DeviceConfig. */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 5:
                return new DeviceConfig(in);
            default:
                throw new IllegalArgumentException("Unknown parcel kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 5:
                return new DeviceConfig[size];
            default:
                throw new IllegalArgumentException("Unknown parcel kind " + kind);
        }
    }
}
