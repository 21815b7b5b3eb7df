/*
 * Parcelable value object describing an acquisition configuration. The constructor converts the
 * window from milliseconds to nanoseconds, and the parcel stores that converted value.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order and
 * with the same int and long widths, or every later field is read wrong.
 */
package app.device.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

public final class DeviceConfig implements Parcelable {
    public static final Creator<DeviceConfig> CREATOR =
            new ParcelCreator(5);

    public final int protocolVersion;
    public final int channelCount;
    public final long sampleRate;
    public final int bitDepth;
    public final int gain;
    public final boolean filterEnabled;
    public final int mode;
    public final boolean notchEnabled;
    public final boolean dcBlockEnabled;
    public final long windowNanos;
    public final long startTime;
    public final long endTime;
    public final long timestamp;
    /**
     * The only field not declared final, so it can be changed after construction.
     */
    public boolean calibrated;

    public DeviceConfig(
            int protocolVersion,
            int channelCount,
            long sampleRate,
            int bitDepth,
            int gain,
            boolean filterEnabled,
            int mode,
            boolean notchEnabled,
            boolean dcBlockEnabled,
            boolean calibrated,
            long windowMs,
            long startTime,
            long endTime,
            long timestamp
    ) {
        this.protocolVersion = protocolVersion;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.gain = gain;
        this.filterEnabled = filterEnabled;
        this.mode = mode;
        this.notchEnabled = notchEnabled;
        this.dcBlockEnabled = dcBlockEnabled;
        this.calibrated = calibrated;
        // Example: windowMs 250 gives 250,000,000 ns. The long product overflows once windowMs is
        // above about 9.2e12.
        this.windowNanos = windowMs * 1_000_000L;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timestamp = timestamp;
    }

    public DeviceConfig(Parcel in) {
        protocolVersion = in.readInt();
        channelCount = in.readInt();
        sampleRate = in.readLong();
        bitDepth = in.readInt();
        gain = in.readInt();
        // Booleans travel as ints and are written as 1 or 0, so both read tests give the same
        // result for data written by writeToParcel.
        filterEnabled = in.readInt() != 0;
        mode = in.readInt();
        notchEnabled = in.readInt() == 1;
        dcBlockEnabled = in.readInt() == 1;
        // Read back already in nanoseconds; it is not multiplied again.
        windowNanos = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(protocolVersion);
        out.writeInt(channelCount);
        out.writeLong(sampleRate);
        out.writeInt(bitDepth);
        out.writeInt(gain);
        out.writeInt(filterEnabled ? 1 : 0);
        out.writeInt(mode);
        out.writeInt(notchEnabled ? 1 : 0);
        out.writeInt(dcBlockEnabled ? 1 : 0);
        out.writeLong(windowNanos);
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeLong(timestamp);
    }
}
