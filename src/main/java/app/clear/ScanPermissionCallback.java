/*
 * Handles activity results for a ClearDeviceSession: kind 0 the runtime permission request, kind 1
 * the Bluetooth enable request, and any other kind the return from app settings. Each kind does
 * nothing further when the session state is 1. When permissions or Bluetooth are in place, control
 * goes back to ensureReady; otherwise the session shows the settings dialog, asks again, or fails
 * with an error code.
 */
package app.clear;

import android.os.Build;

import com.calrovo.gallabex.MainActivity;

public final class ScanPermissionCallback implements androidx.activity.result.ActivityResultCallback {
    public final int kind;
    public final ClearDeviceSession session;

    public ScanPermissionCallback(ClearDeviceSession clearDeviceSession, int i) {
        this.kind = i;
        this.session = clearDeviceSession;
    }

    @Override
    public final void onActivityResult(Object obj) {
        MainActivity mainActivity;
        String join;
        switch (this.kind) {
            case 0:
                ClearDeviceSession clearDeviceSession = this.session;
                clearDeviceSession.permissionRequested = false;
                mainActivity = clearDeviceSession.activity;
                // The flag is written before the state check, so even an ignored result records
                // that a request was made; DialogClickHandler reads it before the next request.
                mainActivity.getSharedPreferences("clear_device_permission_state", 0).edit().putBoolean("ble_permission_requested", true).apply();
                if (clearDeviceSession.state == 1) {
                    return;
                }
                if (clearDeviceSession.hasPermissions()) {
                    clearDeviceSession.ensureReady();
                    return;
                } else if (clearDeviceSession.blePermissionRequested && clearDeviceSession.needsPermissionRationale()) {
                    clearDeviceSession.showPermissionSettingsDialog();
                    return;
                } else {
                    // No dialog is built for an activity that is finishing or destroyed; the
                    // callback just returns and leaves the session as it is.
                    if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                        return;
                    }
                    // The permission named in the message follows the API level: nearby devices on
                    // API 31 and up, location below it.
                    join = "扫描脑电设备需要" + (Build.VERSION.SDK_INT >= 31 ? "附近设备" : "位置信息") + "权限。";
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setTitle("未获得扫描权限");
                    androidx.appcompat.app.AlertDialog.Builder dialogParams = alertDialogBuilder;
                    dialogParams.setMessage(join);
                    // Not cancelable, so the user must pick retry, which reruns the request, or
                    // decline, which fails the session with this same message.
                    dialogParams.setCancelable(false);
                    DialogClickHandler dialogClickHandler = new DialogClickHandler(0, clearDeviceSession);
                    dialogParams.setPositiveButton("重新授权", dialogClickHandler);
                    PermissionDenyListener permissionDenyListener = new PermissionDenyListener(clearDeviceSession, join, 0);
                    dialogParams.setNegativeButton("暂不使用", permissionDenyListener);
                    alertDialogBuilder.create().show();
                    return;
                }
            case 1:
                ClearDeviceSession clearDeviceSession2 = this.session;
                clearDeviceSession2.enableRequested = false;
                if (clearDeviceSession2.state != 1) {
                    if (clearDeviceSession2.isBluetoothEnabled()) {
                        clearDeviceSession2.ensureReady();
                        return;
                    } else {
                        clearDeviceSession2.fail("BT_DISABLED", "蓝牙未开启，无法搜索脑电设备");
                        return;
                    }
                }
                return;
            default:
                ClearDeviceSession clearDeviceSession3 = this.session;
                if (clearDeviceSession3.state != 1) {
                    if (clearDeviceSession3.hasPermissions()) {
                        clearDeviceSession3.ensureReady();
                        return;
                    } else {
                        clearDeviceSession3.showPermissionSettingsDialog();
                        return;
                    }
                }
                return;
        }
    }
}
