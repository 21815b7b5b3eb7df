/*
 * Run launcher: starts the app (MainActivity) on this machine under Robolectric, because the app
 * is an Android app and no device is at hand. It wires in the stand-ins: the vendor server
 * (VendorServer with PlayerEndpoints: upload, update, play info, HLS, images) and the headband
 * (Headband, new and in pairing mode). It prints the page URL and the WebSocket port and then keeps
 * the main looper running until the process is stopped (Ctrl-C), or for about gallabex.runSeconds
 * seconds when that is set; -Dgallabex.log=true prints the app's log. Meanwhile it plays the user
 * and Android: once the device dialog that the page opened (openDeviceManager) lists the band, it
 * taps that row's pair button once; an activity of this app that the app starts
 * (NativeHlsPlayerActivity) is built from its intent and destroyed once finishing, and an intent for
 * another app (camera, installer, settings, browser) is printed as one line.
 *
 *   mvn -q test -Dtest=RunApp -Dgallabex.run=true [-Dgallabex.pageUrl=http://127.0.0.1:8080/]
 *
 * or main() with the test classpath. Without -Dgallabex.run=true the test method does nothing.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;

import app.bluetooth.dialog.BluetoothConnectDialog;
import app.eeg.EegWebSocketManager;

import com.calrovo.gallabex.MainActivity;
import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        boolean tapped = false;
        List<ActivityController<NativeHlsPlayerActivity>> players = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            // The user's tap on the pair button of the band's row, once the device dialog lists it.
            BluetoothConnectDialog dialog = activity.deviceSession.dialog;
            if (!tapped && dialog != null && dialog.isShowing() && !dialog.devices.isEmpty()) {
                tapped = true;
                ((LinearLayout) dialog.adapter.getView(0, null, dialog.deviceList)).getChildAt(2).performClick();
            }
            // Android's part: run the player activity that the app starts, show what goes to other apps.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && NativeHlsPlayerActivity.class.getName().equals(started.getComponent().getClassName())) {
                players.add(Robolectric.buildActivity(NativeHlsPlayerActivity.class, started).setup());
            } else if (started != null) {
                System.out.println("Started for another app: " + started);
            }
            players.removeIf(player -> {
                if (!player.get().isFinishing()) return false;
                player.pause().stop().destroy();
                return true;
            });
            // The main looper's clock moves with real time, so posted and delayed work runs on time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
        band.stop();
        vendor.stop();
    }
}
