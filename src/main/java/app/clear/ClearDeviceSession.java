/*
 * Walks the Bluetooth readiness checks for one activity and drives a connect dialog from the
 * shared controller's state. The constructor gets or creates the singleton manager, registers both
 * dispatchers, pushes the current devices, scanning flag and connection state once, then either
 * reports an initialization error or starts ensureReady() in state 3. ensureReady() checks BLE
 * hardware, runtime permissions and the Bluetooth switch in that order; at the first gap it goes
 * idle quietly in state 3, reports an error, or launches a system prompt, and it requests a scan
 * once all pass. refreshDialog() and updateDialogState() copy controller fields into the dialog
 * and return early when it is not showing.
 */
package app.clear;

import app.ble.scan.ClearDevice;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calrovo.gallabex.MainActivity;

import app.gallabex.bridge.DeviceEventHandler;

import app.bluetooth.dialog.BluetoothConnectDialog;

import device.DeviceEvent;

import device.DeviceCallback;

import clear.ClearConfig;

import device.DeviceSnapshot;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Binds one activity to the process-wide BleDeviceManager. It registers observers and result
 * launchers at construction and undoes every registration in release(), which the lifecycle
 * callback onDestroy() triggers.
 */
public final class ClearDeviceSession implements DefaultLifecycleObserver {

    private static final String TAG = "ClearDeviceSession";
    /**
     * needsPermissionRationale() reads the ble_permission_requested flag from this preferences
     * file, and ensureReady() snapshots it before a permission request.
     */
    private static final String PERMISSION_STATE_PREFS = "clear_device_permission_state";
    private static final String KEY_BLE_PERMISSION_REQUESTED = "ble_permission_requested";

    public final MainActivity activity;
    public final ClearConfig config;
    public final DeviceEventHandler listener;
    public final DeviceCallback resultHandler;
    public final BleDeviceManager manager;
    /**
     * The same object as manager.controller, cast once so the other methods can read its fields
     * directly.
     */
    public final app.ble.BleDeviceManager bleState;
    /**
     * Added to the manager's stateObservers set, while stateObserver below goes into
     * dataObservers; both are removed again in release().
     */
    public final SessionStateDispatcher deviceObserver;
    public final SessionDataDispatcher stateObserver;

    public final ActivityResultLauncher<String[]> permissionLauncher;
    public final ActivityResultLauncher<Intent> enableLauncher;
    public final ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Captured once from manager.initialized at construction and not re-read.
     */
    public final boolean bleSupported;

    /**
     * Dismissed and set to null before a system permission or enable prompt is launched, so the
     * interactive path can show a fresh dialog afterwards.
     */
    public BluetoothConnectDialog dialog;
    // 流程状态：1 为空闲；3 为首次检查，就绪后只触发自动扫描
    public int state = 1;
    /**
     * Set when the flow stops for a system prompt; when ensureReady() later reaches the scan step
     * with it set, the connect dialog is shown.
     */
    public boolean awaitingUserAction;
    /**
     * Set just before launching the permission request, so re-entering ensureReady() while it is
     * set does not launch a second request.
     */
    public boolean permissionRequested;
    public boolean blePermissionRequested;
    /**
     * Guards against launching a second enable prompt; reset to false if the launch throws, so a
     * later call can try again.
     */
    public boolean enableRequested;
    /**
     * Makes release() run once and stops ensureReady() after release.
     */
    public boolean disposed;

    public ClearDeviceSession(
            MainActivity activity,
            ClearConfig config,
            DeviceEventHandler listener,
            DeviceEventHandler resultHandler) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        this.resultHandler = resultHandler;

        // 使用单例管理器（双重检查锁）
        BleDeviceManager localManager = BleDeviceManager.instance;
        if (localManager == null) {
            synchronized (BleDeviceManager.class) {
                localManager = BleDeviceManager.instance;
                if (localManager == null) {
                    // 使用 ApplicationContext 创建，避免持有 Activity
                    localManager = new BleDeviceManager(activity.getApplicationContext());
                    BleDeviceManager.instance = localManager;
                }
            }
        }
        this.manager = localManager;
        // Valid because the singleton is always built with the Context constructor, whose
        // controller is an app.ble.BleDeviceManager.
        this.bleState = (app.ble.BleDeviceManager) localManager.controller;

        this.deviceObserver = new SessionStateDispatcher(0, this);
        this.stateObserver = new SessionDataDispatcher(0, this);

        // Activity result launchers must be registered before the activity is started, which is
        // why this happens in the constructor; the three share one callback class distinguished by
        // 0, 1 and 2.
        this.permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ScanPermissionCallback(this, 0));
        this.enableLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ScanPermissionCallback(this, 1));
        this.settingsLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ScanPermissionCallback(this, 2));

        // 注册状态观察者，并立即同步一次当前状态
        app.ble.BleDeviceManager controller = (app.ble.BleDeviceManager) localManager.controller;
        ((CopyOnWriteArraySet) localManager.stateObservers).add(this.deviceObserver);
        // Pushes the current candidates, scanning flag and connection state once; a failure is
        // only logged so that construction continues.
        try {
            this.deviceObserver.onDevicesFound(controller.getCandidateDevices());
            this.deviceObserver.onScanningChanged(controller.scanning.get());
            this.deviceObserver.onStateChanged(controller.connectState);
        } catch (Throwable t) {
            Log.w(TAG, "Initial state observer failed", t);
        }
        // 注册数据监听
        ((CopyOnWriteArraySet) localManager.dataObservers).add(this.stateObserver);
        // Registers this session so that onDestroy() triggers release().
        this.activity.getLifecycle().addObserver(this);

        // On SDK failure the controller's statusText, or a fixed fallback when it is null or
        // blank, is reported as INITIALIZATION_FAILED and no readiness check runs.
        this.bleSupported = this.manager.initialized;
        if (!this.bleSupported) {
            String msg = this.bleState.statusText;
            if (msg == null || msg.trim().isEmpty()) {
                msg = "Clear SDK 初始化失败";
            }
            this.listener.reportDeviceError(new DeviceEvent("INITIALIZATION_FAILED", msg));
        } else if (this.state != 2) {
            // State 3 makes ensureReady() go idle quietly at any missing precondition and only
            // start an automatic scan when everything is ready.
            this.state = 3;
            ensureReady();
        }
    }

    /**
     * deviceId is "" when the device has no BluetoothDevice and null when there is no device or
     * getAddress() throws; the info part is null when no device is set.
     */
    public static DeviceSnapshot buildState(ClearDeviceSession session) {
        ClearDevice device = session.bleState.device;
        String deviceId = null;
        // 获取设备地址
        if (device != null) {
            try {
                deviceId = device.bluetoothDevice != null ? device.bluetoothDevice.getAddress() : "";
            } catch (Throwable ignored) {
            }
        }
        DeviceEvent info = deviceInfo(device, deviceId);
        return new DeviceSnapshot(
                info,
                session.bleState.connectState,
                session.bleState.streaming,
                session.bleState.configResult,
                session.bleState.batteryLevel,
                session.bleState.contactState);
    }

    /**
     * refreshDialog() updates views, so from any other thread it is posted with runOnUiThread.
     */
    public static void runOnMainThread(ClearDeviceSession session) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            session.refreshDialog();
        } else {
            session.activity.runOnUiThread(session::refreshDialog);
        }
    }

    /**
     * hasPermissions() and needsPermissionRationale() both iterate this list, so they always check
     * the same set.
     */
    public static String[] requiredPermissions() {
        // API 31 起使用蓝牙运行时权限，之前使用精确定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Returns null for a null device. With no BluetoothDevice the address is "" and the name null,
     * so the blank-name fallback takes that address and the event becomes ("", ""); "未知设备" is used
     * only when getAddress() threw and left address null.
     */
    public static DeviceEvent deviceInfo(ClearDevice device, String primaryAddress) {
        if (device == null) {
            return null;
        }
        String address = null;
        String name = null;
        try {
            address = device.bluetoothDevice == null ? "" : device.bluetoothDevice.getAddress();
        } catch (Throwable ignored) {
        }
        try {
            name = device.bluetoothDevice == null ? null : device.bluetoothDevice.getName();
        } catch (Throwable ignored) {
        }
        if (name == null || name.trim().isEmpty()) {
            name = address != null ? address : "未知设备";
        }
        try {
            device.isInPairingMode();
            device.isInNormalMode();
        } catch (Throwable ignored) {
        }
        // The event's first argument is the address, or "" when it is null or blank.
        String targetAddress = address != null && !address.trim().isEmpty() ? address : "";
        if (address != null) {
            address.equals(primaryAddress);
        }
        return new DeviceEvent(targetAddress, name);
    }

    @Override
    public final void onDestroy(LifecycleOwner source) {
        release();
    }

    /**
     * Runs only while state is not 1, so a caller must set another value first; 3 takes the quiet
     * first-check path, any other value the interactive path.
     */
    public final void ensureReady() {
        if (state == 1 || disposed || activity.isFinishing()) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // In state 3 missing BLE hardware just ends the flow; otherwise fail() reports
            // BLE_NOT_SUPPORTED and also resets state to 1.
            if (state == 3) {
                state = 1;
                return;
            }
            fail("BLE_NOT_SUPPORTED", "当前设备不支持蓝牙低功耗（BLE）");
            return;
        }

        if (!hasPermissions()) {
            if (state == 3) {
                state = 1;
                return;
            }
            // The dialog is closed before the system permission UI appears.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            awaitingUserAction = true;
            if (!permissionRequested) {
                // True means the user was asked before and the system will not prompt again, so a
                // dialog leading to settings is shown instead of the launcher.
                boolean rationale = needsPermissionRationale();
                if (rationale) {
                    showPermissionSettingsDialog();
                    return;
                }
                String[] permissions = requiredPermissions();
                if (permissions.length == 0) {
                    ensureReady();
                    return;
                }
                permissionRequested = true;
                // The preference is read before launching, so it reflects whether a request had
                // been made before this one.
                blePermissionRequested = activity
                        .getSharedPreferences(PERMISSION_STATE_PREFS, MainActivity.MODE_PRIVATE)
                        .getBoolean(KEY_BLE_PERMISSION_REQUESTED, false);
                permissionLauncher.launch(permissions);
            }
            return;
        }

        if (!isBluetoothEnabled()) {
            if (state == 3) {
                state = 1;
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            awaitingUserAction = true;
            if (!enableRequested) {
                enableRequested = true;
                // If the enable intent cannot be launched, the flag is cleared and fail() reports
                // BT_DISABLED, which also clears awaitingUserAction.
                try {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    enableLauncher.launch(intent);
                } catch (Throwable throwable) {
                    enableRequested = false;
                    fail("BT_DISABLED", "无法打开蓝牙开启页面，请在系统设置中开启蓝牙");
                }
            }
            return;
        }

        // First check with everything ready: the state goes idle and the controller's automatic
        // scan starts, with no dialog.
        if (state == 3) {
            state = 1;
            bleState.launchAutoScan();
            return;
        }

        // Interactive path: state goes idle, the dialog appears only if the flow had stopped for
        // user action, then a scan is requested and the dialog's scanning state is updated.
        state = 1;
        if (awaitingUserAction) {
            awaitingUserAction = false;
            showDialog();
        }
        bleState.requestScan(false);
        updateDialogState();
    }

    /**
     * The disposed flag makes a second call return at once; the shared manager and its controller
     * stay alive for other sessions.
     */
    public final void release() {
        if (disposed) {
            return;
        }
        disposed = true;
        state = 1;

        boolean dialogShowing = dialog != null && dialog.isShowing();
        if (dialogShowing) {
            dialog.dismiss();
        }
        dialog = null;

        // A running scan is stopped only when this session's dialog was showing, so a scan started
        // elsewhere is left running.
        if (dialogShowing && bleState.scanning.get()) {
            bleState.stopScan();
        }

        // 注销状态观察者与数据监听
        if (deviceObserver != null) {
            ((CopyOnWriteArraySet) manager.stateObservers).remove(deviceObserver);
        }
        if (stateObserver != null) {
            ((CopyOnWriteArraySet) manager.dataObservers).remove(stateObserver);
        }

        // Unregistering the launchers and the lifecycle observer detaches all activity references
        // this session added.
        permissionLauncher.unregister();
        enableLauncher.unregister();
        settingsLauncher.unregister();
        activity.getLifecycle().removeObserver(this);
    }

    public final void showDialog() {
        // At most one dialog per session; a second call while it is showing does nothing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new BluetoothConnectDialog(activity);

        // 设置标题文字，为空时隐藏标题
        String titleText = config.extraActionText != null ? config.extraActionText.trim() : null;
        dialog.message = titleText;
        boolean hasTitle = titleText != null && !titleText.isEmpty();
        dialog.headerButton.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        dialog.scanHeaderButton.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            dialog.headerButton.setText(dialog.message);
            dialog.scanHeaderButton.setText(dialog.message);
        }

        // 设置设备选择回调
        dialog.controller = new app.tagged.ControllerHolder(12, this);

        // The dialog is shown before the candidate list is set and its state refreshed from the
        // controller.
        dialog.show();

        // 显示并初始化为当前状态
        dialog.devices = bleState.getCandidateDevices();
        dialog.adapter.notifyDataSetChanged();
        dialog.refreshUi();
        refreshDialog();
        updateDialogState();
    }

    /**
     * Resets the flow to idle and clears awaitingUserAction before reporting the code and message
     * to the listener.
     */
    public final void fail(String code, String message) {
        state = 1;
        awaitingUserAction = false;
        DeviceEvent error = new DeviceEvent(code, message);
        listener.reportDeviceError(error);
    }

    /**
     * True only when every permission from requiredPermissions() is granted.
     */
    public final boolean hasPermissions() {
        for (String perm : requiredPermissions()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * No BluetoothManager, no adapter or a SecurityException all count as disabled, which sends
     * ensureReady() to the enable prompt.
     */
    public final boolean isBluetoothEnabled() {
        BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = btManager != null ? btManager.getAdapter() : null;
        if (adapter == null) {
            return false;
        }
        try {
            return adapter.isEnabled();
        } catch (SecurityException e) {
            android.util.Log.w("ClearDeviceComponent", "Unable to read Bluetooth state", e);
            return false;
        }
    }

    /**
     * True only when the preference records an earlier request and some denied permission has no
     * rationale to show. With the flag set and BLUETOOTH_SCAN denied without rationale, the result
     * is true and ensureReady() shows the settings dialog; with the flag unset it is false even if
     * permissions are denied.
     */
    public final boolean needsPermissionRationale() {
        if (!activity.getSharedPreferences(PERMISSION_STATE_PREFS, MainActivity.MODE_PRIVATE)
                .getBoolean(KEY_BLE_PERMISSION_REQUESTED, false)) {
            return false;
        }
        for (String permission : requiredPermissions()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                boolean rationale;
                // POST_NOTIFICATIONS below API 33 never needs a rationale; on API 31 exactly, the
                // PackageManager method is tried by reflection, falling back to the activity's
                // method if reflection fails.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
                    rationale = false;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    rationale = activity.shouldShowRequestPermissionRationale(permission);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                    try {
                        rationale = (boolean)
                                PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class)
                                        .invoke(activity.getApplication().getPackageManager(), permission);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        rationale = activity.shouldShowRequestPermissionRationale(permission);
                    }
                } else {
                    rationale = activity.shouldShowRequestPermissionRationale(permission);
                }
                if (!rationale) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void showPermissionSettingsDialog() {
        // Does nothing once the activity is finishing or destroyed, since a dialog cannot be shown
        // there.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The permission name in the message follows the same API 31 split as
        // requiredPermissions().
        String message = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "附近设备" : "位置信息")
                + "权限已被关闭，请授权后继续扫描脑电设备。";
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("需要系统权限");
        androidx.appcompat.app.AlertDialog.Builder params = builder;
        params.setMessage(message);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        params.setCancelable(false);
        DialogClickHandler positiveListener = new DialogClickHandler(1, this);
        params.setPositiveButton("前往设置", positiveListener);
        PermissionDenyListener negativeListener = new PermissionDenyListener(this, message, 1);
        params.setNegativeButton("取消", negativeListener);
        builder.create().show();
    }

    /**
     * Copies the device, connection, streaming, battery, contact, attention and meditation fields
     * from the controller and hides the error text; it does nothing when no dialog is showing.
     */
    public final void refreshDialog() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        BluetoothConnectDialog target = dialog;
        target.device = bleState.device;
        target.connectionState = bleState.connectState;
        target.dataReady = bleState.streaming;
        target.percentValue = bleState.batteryLevel;
        target.signalQuality = bleState.contactState;
        target.focusValue = bleState.attention;
        target.relaxValue = bleState.meditation;
        target.errorText.setVisibility(View.GONE);
        target.refreshUi();
    }

    public final void updateDialogState() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // While scanning, the error text is hidden as well; otherwise only the scanning flag is
        // cleared before the redraw.
        if (bleState.scanning.get()) {
            dialog.scanning = true;
            dialog.errorText.setVisibility(View.GONE);
            dialog.refreshUi();
        } else if (!bleState.getCandidateDevices().isEmpty()) {
            dialog.scanning = false;
            dialog.refreshUi();
        } else {
            dialog.scanning = false;
            dialog.refreshUi();
        }
    }
}
