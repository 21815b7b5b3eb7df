/*
 * Receives Nordic scanner callbacks. A failure resets ClearScanner and reports a TaggedValue error
 * to the listener captured before the reset. Results that pass timing and manufacturer-data checks
 * are stored in devicesByAddress and lastSeen for DeviceFoundTask to read on its next tick.
 */
package app.ble.scan;

import android.os.SystemClock;
import android.util.SparseArray;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import app.tagged.TaggedValue;
import app.tagged.ControllerHolder;
import util.ErrorLogger;

public final class ScanResultCallback extends ScanCallback {
    public ScanResultCallback () {
    }

    @Override
    public final void onScanFailed (final int errorCode) {
        TaggedValue clearSDKError;
        // Codes 2 and 4 get fixed errors, and every other code gets a -64 error with a described
        // message.
        if (errorCode != 2) {
            if (errorCode != 4) {
                clearSDKError = new TaggedValue(-64, ErrorLogger.describe(errorCode, "Scan failed: "));
            } else {
                clearSDKError = new TaggedValue(-65, 3);
            }
        } else {
            clearSDKError = new TaggedValue(-128, 3);
        }
        // Captured before reset sets the listener to null.
        final ControllerHolder listener = ClearScanner.listener;
        ClearScanner.reset();
        if (listener != null) {
            listener.notifyError(clearSDKError);
        }
    }

    @Override
    public final void onScanResult (final int callbackType, final ScanResult result) {
        // Results arriving after a reset or stop are ignored.
        if (!ClearScanner.scanning) {
            return;
        }
        if (result.getScanRecord() == null) {
            return;
        }
        final String address = result.getDevice().getAddress();
        final long now = SystemClock.elapsedRealtime();
        // putIfAbsent records the first sighting, and that result is dropped. For example, with a
        // first sighting at 1000, a result at 1300 is dropped and one at 1450 is stored.
        final Long first_found = ClearScanner.firstSeen.putIfAbsent(address, now);
        if (first_found == null || now - first_found < 400) {
            return;
        }

        SparseArray manufacturerData = result.getScanRecord().getManufacturerSpecificData();
        byte[] data = null;
        if (manufacturerData != null) {
            data = (byte[]) manufacturerData.get(21058);
        }
        // At least two bytes of manufacturer data under that id are needed.
        if (data == null || data.length < 2) {
            return;
        }

        final int battery_level = data[1] & 255;
        // The second byte must be 0 or 1, otherwise the result is dropped. It is logged below as
        // pairingMode (true for 1).
        if (battery_level != 0 && battery_level != 1) {
            return;
        }

        ClearScanner.devicesByAddress.put(address, result);
        ClearScanner.lastSeen.put(address, now);
        // A first byte above 100 is logged in the unknown(...) form instead of as a number.
        final int power = data[0] & 255;
        ClearScanner.log(2, ErrorLogger.startMessage("onScanResult, address=", address, ", name=") +
                result.getDevice().getName() +
                ", battery=" +
                (power <= 100 ? Integer.valueOf(power) : ErrorLogger.formatUnknown(power, "unknown(", ")")) +
                ", pairingMode=" +
                ((data[1] & 255) == 1));
    }
}
