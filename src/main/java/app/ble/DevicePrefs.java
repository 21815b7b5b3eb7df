package app.ble;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores the MAC of the last paired headband under "last_mac". */
public final class DevicePrefs {
    private DevicePrefs() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("clear_device_prefs", Context.MODE_PRIVATE);
    }

    /** The stored MAC, or null when none is stored. */
    public static String getLastMac(Context context) {
        String mac = prefs(context).getString("last_mac", null);
        return mac == null || mac.isEmpty() ? null : mac;
    }

    /** A null or empty MAC is not stored. */
    public static void saveLastMac(Context context, String mac) {
        if (mac == null || mac.isEmpty()) {
            return;
        }
        prefs(context).edit().putString("last_mac", mac).apply();
    }
}
