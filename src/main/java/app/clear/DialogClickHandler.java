/*
 * Handles a dialog button press in one of three ways picked by kind: kind 0 retries the scan
 * permission request for a ClearDeviceSession, kind 1 opens the app's system settings page for
 * that session, and any other kind finishes MainActivity together with the activities below it
 * that share its affinity.
 */
package app.clear;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calrovo.gallabex.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = (ClearDeviceSession) this.target;
                String[] requiredPermissions = ClearDeviceSession.requiredPermissions();
                // With nothing to request on this device, the session goes straight to its
                // readiness check.
                if (requiredPermissions.length == 0) {
                    clearDeviceSession.ensureReady();
                    return;
                }
                clearDeviceSession.permissionRequested = true;
                // The stored flag is read before launching, so the result callback can tell
                // whether a request had already been made before this one; that callback sets the
                // flag to true afterwards.
                clearDeviceSession.blePermissionRequested = clearDeviceSession.activity.getSharedPreferences("clear_device_permission_state", 0).getBoolean("ble_permission_requested", false);
                clearDeviceSession.permissionLauncher.launch(requiredPermissions);
                return;
            case 1:
                ClearDeviceSession clearDeviceSession2 = (ClearDeviceSession) this.target;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + clearDeviceSession2.activity.getPackageName()));
                try {
                    clearDeviceSession2.settingsLauncher.launch(intent);
                    return;
                } catch (Throwable unused) {
                    // Any failure to start the settings screen ends the session as permanently
                    // denied.
                    clearDeviceSession2.fail("PERMISSION_PERMANENTLY_DENIED", "无法打开应用设置，请手动完成授权");
                    return;
                }
            default:
                Activity activity = (MainActivity) this.target;
                activity.finishAffinity();
                return;
        }
    }
}
