package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app.clear.BleDeviceManager.instance = null;
        ClearScanner.reset();
        ClearScanner.context = null;
        ClearDevice.instances.clear();
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        band = Headband.install(ctx, MAC);
        activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.recordingManager = new RecordingManager(activity);
    }

    @After
    public void tearDown() {
        band.stop();
    }

    private void grant() {
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    private void open() {
        DeviceEventHandler handler = new DeviceEventHandler(activity);
        session = new ClearDeviceSession(activity, new ClearConfig(), handler, handler);
        activity.startupHelper = session;
        ble = session.bleState;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** openDeviceManager, wait for the band in the list, tap it. */
    private BluetoothConnectDialog connectFromDialog() {
        new ClearDataTask(session.listener, 0).run();
        idle(2500);
        BluetoothConnectDialog dialog = session.dialog;
        assertEquals(1, dialog.devices.size());
        LinearLayout row = (LinearLayout) dialog.adapter.getView(0, null, dialog.deviceList);
        row.getChildAt(2).performClick();
        idle(3000);
        return dialog;
    }

    @Test
    public void tapConnectsPairsStoresMacAndStreams() {
        grant();
        band.pairingMode = true;
        open();
        BluetoothConnectDialog dialog = connectFromDialog();
        assertEquals(1, ble.connectState);
        assertTrue(ble.streaming);
        assertEquals(MAC, DevicePrefs.getLastMac(ctx));
        assertEquals(java.util.Arrays.asList(1, 3), band.commands);
        assertTrue(dialog.connectedPanel.getVisibility() == 0);
    }
}
