/*
 * Run launcher: starts the app (MainActivity) on this machine under Robolectric, because the app
 * is an Android app and no device is at hand. It wires in the stand-ins: the vendor server
 * (VendorServer with PlayerEndpoints: upload, update, play info, HLS, images) and the headband
 * (Headband, in pairing mode; the launcher connects to it as a tap in the device dialog would, and
 * it then streams its data). It prints the page URL and the WebSocket port and then keeps the main
 * looper running until the process is stopped (Ctrl-C), or for about gallabex.runSeconds seconds
 * when that is set; -Dgallabex.log=true prints the app's log.
 *
 *   mvn -q test -Dtest=RunApp -Dgallabex.run=true [-Dgallabex.pageUrl=http://127.0.0.1:8080/]
 *
 * or main() with the test classpath. Without -Dgallabex.run=true the test method does nothing.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.ble.DevicePrefs;
import app.eeg.EegWebSocketManager;

import com.calrovo.gallabex.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RunApp {
    public static final String HEADBAND_MAC = "C0:FF:EE:00:00:01";

    public static void main(String[] args) {
        System.setProperty("gallabex.run", "true");
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (!Boolean.getBoolean("gallabex.run")) return;
        if (Boolean.getBoolean("gallabex.log")) ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        File root = new File(System.getProperty("gallabex.vendorRoot", new File(System.getProperty("java.io.tmpdir"), "gallabex-vendor").getPath()));
        root.mkdirs();
        VendorServer vendor = VendorServer.start(root).useForApp();
        PlayerEndpoints.register(vendor.http(), root);
        System.setProperty("gallabex.playInfoUrl", vendor.baseUrl() + PlayerEndpoints.PLAY_INFO_PATH);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        DevicePrefs.saveLastMac(app, HEADBAND_MAC);
        Headband band = Headband.install(app, HEADBAND_MAC);
        band.pairingMode = true;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("Page URL: " + shadowOf(activity.webView.webView).getLastLoadedUrl());
        System.out.println("WebSocket: ws://127.0.0.1:" + EegWebSocketManager.getInstance(app).port + "/");
        System.out.println("Vendor server: " + vendor.baseUrl() + " (files in " + root + ")");
        System.out.println("Headband: " + HEADBAND_MAC + "; stop with Ctrl-C");
        System.out.flush();

        long seconds = Long.getLong("gallabex.runSeconds", 0L);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : Long.MAX_VALUE;
        app.ble.BleDeviceManager ble = activity.startupHelper.bleState;
        boolean tapped = false;
        while (System.currentTimeMillis() < end) {
            // The user's tap on the band in the device dialog: connect once the scan has found it.
            if (!tapped && !ble.getCandidateDevices().isEmpty()) {
                tapped = true;
                ble.connect((app.ble.scan.ClearDevice) ble.getCandidateDevices().get(0), false);
            }
            // The main looper's clock moves with real time, so posted and delayed work runs on time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
        band.stop();
        vendor.stop();
    }
}
