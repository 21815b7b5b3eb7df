/*
 * Drives the Bluetooth headband flow end to end under Robolectric, against a Headband installed at
 * a fixed MAC. The band's fields set its behaviour (pairingMode, advertising, pairedId) and record
 * what it received (commands, connects). Each test grants or withholds the scan and connect
 * permissions and builds a ClearDeviceSession, either by hand through open() or through
 * MainActivity's own create(). It then starts the device manager with ClearDataTask kind 0,
 * advances the main looper with idle() and waits on ClearScanner's real-time Timer with until().
 * setUp and tearDown clear the process-wide singletons so that no test sees another test's scanner
 * or manager.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ble.scan.ClearDevice;
import app.ble.scan.ClearScanner;
import app.bluetooth.dialog.BluetoothConnectDialog;
import app.clear.ClearDeviceSession;
import app.gallabex.bridge.ClearDataTask;
import app.gallabex.bridge.DeviceEventHandler;
import clear.ClearConfig;
import com.calrovo.gallabex.MainActivity;
import com.calrovo.gallabex.recording.RecordingManager;
import standin.Headband;

@RunWith(RobolectricTestRunner.class)
public class HeadbandTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private Application ctx;
    private Headband band;
    private MainActivity activity;
    private ClearDeviceSession session;
    private BleDeviceManager ble;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Clearing these singletons and the scanner state gives each test a new manager, WebSocket
        // server and device cache instead of ones left over from a previous test.
        app.clear.BleDeviceManager.instance = null;
        app.eeg.EegWebSocketManager.instance = null;
        ClearScanner.reset();
        ClearScanner.context = null;
        ClearDevice.instances.clear();
        // The LE feature flag is switched on so the code under test sees a BLE-capable device.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        band = Headband.install(ctx, MAC);
        // The activity is only built, not created, so tests that use open() supply the session
        // themselves; its recordingManager is assigned directly.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.recordingManager = new RecordingManager(activity);
    }

    @After
    public void tearDown() {
        // The scan callback is a process-wide singleton: a scan left running would block the next.
        if (ble != null) {
            ble.stopScan();
        }
        // The band is stopped and the scanner reset after the scan is stopped, so nothing keeps
        // running into the next test.
        band.stop();
        ClearScanner.reset();
        ClearScanner.context = null;
        app.clear.BleDeviceManager.instance = null;
    }

    private void grant() {
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    private void open() {
        DeviceEventHandler handler = new DeviceEventHandler(activity);
        // The same DeviceEventHandler fills both handler parameters, and the session is attached
        // to the activity, where the flow reads it back as activity.deviceSession.
        session = new ClearDeviceSession(activity, new ClearConfig(), handler, handler);
        activity.deviceSession = session;
        ble = session.bleState;
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock by ms and runs every task that falls due
        // in that span, such as delayed scan stops and reconnect backoffs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The scan list is refreshed by ClearScanner's real-time Timer: idles until it has ticked. */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 100 ms looper time plus 25 ms of real sleep: about 20 s of looper
        // time and at least 5 s of wall time before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** openDeviceManager, wait for the band in the list, tap it. */
    private BluetoothConnectDialog connectFromDialog() throws Exception {
        // Kind 0 runs the page's openDeviceManager, which here creates session.dialog and starts
        // the scan.
        new ClearDataTask(session.listener, 0).run();
        BluetoothConnectDialog dialog = session.dialog;
        until(() -> dialog.devices.size() == 1);
        // The row is built straight from the adapter. Child 2 is its action button, and child 1
        // holds the address text at its own index 1.
        LinearLayout row = (LinearLayout) dialog.adapter.getView(0, null, dialog.deviceList);
        row.getChildAt(2).performClick();
        // Three seconds of looper time let the connection finish before the caller asserts.
        idle(3000);
        return dialog;
    }

    @Test
    public void openDeviceManagerAsksPermissionsThenBluetoothThenScans() throws Exception {
        // Bluetooth starts off so that, once permissions are granted, the task has to ask for it
        // to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // MainActivity builds its session; the page's openDeviceManager runs ClearDataTask.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        session = activity.deviceSession;
        ble = session.bleState;
        // The page client connects to the EEG WebSocket server on its port and subscribes to
        // BLE_ERROR. Waiting for the response makes sure the subscription is in place before the
        // error is raised.
        app.player.PageClient page = new app.player.PageClient(app.eeg.EegWebSocketManager.getInstance(activity).port);
        page.send("subscribe", ",\"dataType\":\"BLE_ERROR\"");
        page.next("response");
        new ClearDataTask(session.listener, 0).run();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
        // Both permissions are denied with -1, which is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1, -1});
        idle(10);
        // Refusing the retry dialog reaches the page as a device error.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(activity.initErrorMessage.contains("附近设备"));
        // The refusal reaches the page as a BLE_ERROR message whose data.code is
        // PERMISSION_DENIED.
        assertEquals("PERMISSION_DENIED", page.next("BLE_ERROR").getJSONObject("data").getString("code"));

        grant();
        new ClearDataTask(session.listener, 0).run();
        // With permissions granted, the next step is the enable request. The adapter is turned on
        // before RESULT_OK is delivered, matching a user who accepts.
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        idle(10);
        // After the enable result, the scan starts and the device dialog is shown.
        assertTrue(session.dialog.isShowing());
        assertTrue(ble.scanning.get());
    }

    @Test
    public void scanListsBandDropsItWhenUnseenAndLimitsScans() throws Exception {
        grant();
        // In pairing mode, the row shows the address with a pairing-mode suffix and the button
        // shows the pair label.
        band.pairingMode = true;
        open();
        new ClearDataTask(session.listener, 0).run();
        BluetoothConnectDialog dialog = session.dialog;
        until(() -> dialog.devices.size() == 1);
        LinearLayout row = (LinearLayout) dialog.adapter.getView(0, null, dialog.deviceList);
        TextView address = (TextView) ((LinearLayout) row.getChildAt(1)).getChildAt(1);
        assertEquals(MAC + " (pairing mode)", address.getText().toString());
        assertEquals("配对", ((Button) row.getChildAt(2)).getText().toString());
        // Once the band stops advertising, it drops out of the list after going unseen, which
        // until waits for through the scanner's timer.
        band.advertising = false;
        until(() -> dialog.devices.isEmpty());

        // Five scans in 30 s are allowed (the dialog's was the first), each stopped after 60 s;
        // the sixth is refused.
        for (int i = 0; i < 4; i++) {
            // Each scan is stopped first so that the next requestScan has to start a new scan that
            // counts toward the limit; with the dialog's scan, these make five.
            ble.stopScan();
            ble.requestScan(false);
            assertTrue(ble.scanning.get());
        }
        // Sixty seconds of looper time let the last scan's automatic stop run. That way, scanning
        // being false after the sixth request shows a refusal rather than a scan still running.
        idle(60000);
        assertFalse(ble.scanning.get());
        ble.requestScan(false);
        assertFalse(ble.scanning.get());
        assertEquals("扫描过于频繁，请稍后再试", activity.initErrorMessage);
    }

    @Test
    public void bluetoothOffEndsScanWithError() {
        grant();
        open();
        new ClearDataTask(session.listener, 0).run();
        assertTrue(ble.scanning.get());
        // A STATE_OFF broadcast is what the adapter sends when Bluetooth is turned off; the scan
        // is already running, as asserted just above.
        ctx.sendBroadcast(new android.content.Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(10);
        assertFalse(ble.scanning.get());
        assertFalse(ClearScanner.scanning);
        assertEquals("蓝牙已关闭", activity.initErrorMessage);
    }

    @Test
    public void tapConnectsPairsStoresMacAndStreams() throws Exception {
        grant();
        band.pairingMode = true;
        open();
        BluetoothConnectDialog dialog = connectFromDialog();
        // After a tap in pairing mode the band receives command 1 and then 3, and a connectState
        // of 1 goes together with streaming.
        assertEquals(1, ble.connectState);
        assertTrue(ble.streaming);
        assertEquals(MAC, DevicePrefs.getLastMac(ctx));
        assertEquals(Arrays.asList(1, 3), band.commands);
        // 0 is View.VISIBLE, so the connected panel is showing, and the percent text shows the
        // value reported by the band.
        assertEquals(0, dialog.connectedPanel.getVisibility());
        assertEquals("87%", dialog.percentText.getText().toString());
    }

    @Test
    public void dataReachesControllerHandlerAndDialog() throws Exception {
        grant();
        band.pairingMode = true;
        open();
        BluetoothConnectDialog dialog = connectFromDialog();
        long before = activity.seiProcessor.sampleCount;
        idle(2000);
        // 2000 ms of looper time must add at least 250 samples, that is, 125 or more per second.
        assertTrue(activity.seiProcessor.sampleCount >= before + 250);
        assertEquals(Integer.valueOf(1), ble.contactState);
        assertTrue(ble.attention >= 60 && ble.meditation >= 45);
        // The serial number is SN followed by the MAC without colons, C0FFEE000001, which shows
        // that the band's config answer reached the manager.
        assertEquals("SNC0FFEE000001", ble.configResult.serialNo);
        assertEquals("3.4.5", ble.configResult.fwVersion);
        // The dialog shows attention and meditation rounded to whole numbers; for example, 61.6
        // shows as "62".
        assertEquals(String.valueOf(Math.round(ble.attention)), dialog.focusValueText.getText().toString());
        assertEquals(String.valueOf(Math.round(ble.meditation)), dialog.relaxValueText.getText().toString());
        assertEquals("佩戴良好", dialog.stateBadge.getText().toString());
    }

    @Test
    public void droppedLinkReconnectsUserDisconnectDoesNot() throws Exception {
        grant();
        band.pairingMode = true;
        open();
        BluetoothConnectDialog dialog = connectFromDialog();
        band.dropLink();
        idle(100);
        // State 3 follows the dropped link before any reconnect happens.
        assertEquals(3, ble.connectState);
        // Found again, then connected after the first backoff (1.5 s), validated and streaming.
        until(() -> band.connects == 2 && ble.streaming);
        // The reconnect sends command 2 where the first connect sent 1, then sends 3 again.
        assertEquals(Arrays.asList(1, 3, 2, 3), band.commands);

        // refreshDialog updates the dialog for the new connection before its disconnect button is
        // used.
        session.refreshDialog();
        dialog.disconnectButton.performClick();
        idle(1000);
        // The user disconnect ends with command 4 and also leaves connectState at 3.
        assertEquals(Integer.valueOf(4), band.commands.get(band.commands.size() - 1));
        assertFalse(band.isConnected());
        assertEquals(3, ble.connectState);
        // Forty seconds of looper time plus a real 1.5 s sleep, for the scanner's real-time Timer,
        // give any reconnect its chance; connects staying at 2 shows that none follows a user
        // disconnect.
        idle(20000);
        Thread.sleep(1500);
        idle(20000);
        assertEquals(2, band.connects);
    }

    @Test
    public void invalidPairingForgetsStoredMac() throws Exception {
        grant();
        DevicePrefs.saveLastMac(ctx, MAC);
        // The band reports a pairing id that is not this phone's, so connecting to the stored MAC
        // fails validation.
        band.pairedId = "another-phone-id";
        open();
        // The stored MAC is tried with command 2, as on a reconnect, and the session ends in state
        // 3.
        until(() -> ble.connectState == 3 && band.commands.contains(2));
        assertNull(DevicePrefs.getLastMac(ctx));
        assertTrue(activity.initErrorMessage.contains("配对信息已失效"));
    }

    @Test
    public void storedMacReconnectsSilentlyAndReleaseDetaches() throws Exception {
        grant();
        DevicePrefs.saveLastMac(ctx, MAC);
        String id = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        // The expected pairing id is android_id, or the MAC without colons when android_id is
        // null, right-padded with '0' to 16 characters; for example, C0FFEE000001 becomes
        // C0FFEE0000010000.
        StringBuilder deviceId = new StringBuilder(id != null ? id : MAC.replace(":", ""));
        while (deviceId.length() < 16) {
            deviceId.append('0');
        }
        band.pairedId = deviceId.toString();
        open();
        until(() -> ble.streaming);
        // A matching id connects silently: only commands 2 and 3 are sent, and no dialog is
        // created.
        assertEquals(Arrays.asList(2, 3), band.commands);
        assertNull(session.dialog);
        app.clear.BleDeviceManager hub = session.manager;
        // After release, neither of the session's observers may still be registered in the
        // manager's observer lists.
        session.release();
        assertFalse(((Collection<?>) hub.stateObservers).contains(session.deviceObserver));
        assertFalse(((Collection<?>) hub.dataObservers).contains(session.stateObserver));
    }
}
