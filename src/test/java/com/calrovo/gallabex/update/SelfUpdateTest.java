/*
 * Tests the app's self-update flow under Robolectric against a local vendor server that serves
 * APKs from a temporary root folder. Each test writes a real APK with `aapt` and only then builds
 * `MainActivity`, so the startup or resume check finds it. Because dialogs and downloads finish
 * asynchronously, the tests poll through `await` and `newDialog`, which keep idling the main
 * looper until a matching result shows up. `setUp` clears shared static state before each test,
 * and `tearDown` stops the server.
 */
package com.calrovo.gallabex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.calrovo.gallabex.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.VendorServer;
import util.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private File root;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority across tests, each of which has other app folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection must open it, and `get(null)` reads it
        // without an instance.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        root = Files.createTempDirectory("vendor").toFile();
        // The server is kept so tests can set its `forceUpdate`, read its `baseUrl` and stop it in
        // `tearDown`.
        server = VendorServer.start(root).useForApp();
        // Static fields outlive a single test in the same JVM, so a forced state left by one test
        // would change the dialogs seen in the next.
        UpdateHelper.forceUpdate = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A tiny APK packed by aapt from a manifest. */
    static File apk(File dir, String name, String pkg, int versionCode) throws Exception {
        // The manifest goes in its own temporary folder so that `aapt` reads only this file.
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        // The version name is `versionCode / 10.0`, so code 55 gives "5.5", which the first test
        // expects to see as "v5.5" in the dialog message.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode / 10.0
                + "\"><application/></manifest>").getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, name);
        dir.mkdirs();
        // `-f` overwrites an earlier output, `-I` links against the framework resources at a fixed
        // host path, and `-F` names the APK. The run fails if `aapt` or that file is missing.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        // A nonzero exit from `aapt` fails the test here instead of leaving a broken APK for later
        // steps.
        assertEquals(0, p.waitFor());
        return out;
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Waits at most 20 seconds. The 20 ms sleep gives background download threads time, and
        // idling the looper runs anything they posted to the main thread.
        long deadline = System.currentTimeMillis() + 20000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // After a timeout `v` is still null, so this assertion is what fails the test.
        assertNotNull(v);
        return v;
    }

    /** The latest showing dialog other than previous and the progress dialog. */
    private static AlertDialog newDialog(AlertDialog previous) throws InterruptedException {
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // `ProgressDialog` is itself an `AlertDialog`, so it has to be filtered out. Passing
            // the earlier dialog as `previous` skips one that is still showing from a prior step.
            return d != null && d != previous && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs the work the click handler posted, so the next dialog or activity start can
        // be seen.
        ShadowLooper.idleMainLooper();
    }

    private static boolean visible(AlertDialog d, int which) {
        return d.getButton(which).getVisibility() == View.VISIBLE;
    }

    private static File download(Context c) {
        // This is the file the app downloads or finds on resume. Tests put files here and check
        // whether they are kept or deleted.
        return new File(c.getExternalFilesDir("Download"), "app-update-gallabex-basic.apk");
    }

    @Test
    public void startupCheckShowsTheUpdateDialogOnlyForAHigherVersion() throws Exception {
        // The APK must be in place before the activity is built, because its setup starts the
        // update check.
        apk(root, "app-55.apk", "com.calrovo.gallabex", 55);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = newDialog(null);
        assertEquals("版本更新", shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("发现新版本 v5.5"));
        // A visible negative button means the user can decline a normal update.
        assertTrue(visible(d, AlertDialog.BUTTON_NEGATIVE));

        server.forceUpdate = true;
        // `run()` is called directly, so the check runs again without recreating the activity.
        new UpdateCheckTask(a).run();
        AlertDialog forced = newDialog(d);
        assertFalse(visible(forced, AlertDialog.BUTTON_NEGATIVE));

        // Only version 54 is left, and the steps below show that it brings up no new dialog.
        new File(root, "app-55.apk").delete();
        apk(root, "app-54.apk", "com.calrovo.gallabex", 54);
        new UpdateCheckTask(a).run();
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the forced one, so the check with version 54 showed nothing.
        assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateNowDownloadsVerifiesAndHandsTheApkToTheInstaller() throws Exception {
        apk(root, "app-55.apk", "com.calrovo.gallabex", 55);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This grants the unknown-sources permission, so the download goes straight to the
        // installer.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        AlertDialog d = newDialog(null);
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Right after the click, the latest dialog is the download progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        Intent install = await(() -> shadowOf(a).getNextStartedActivity());
        // At 100 percent and dismissed means the download finished before the install intent was
        // sent.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.calrovo.gallabex.fileprovider", install.getData().getAuthority());
        // The installer needs this read grant to open the `content:` URI from the FileProvider
        // authority checked above.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(download(a).exists());

        // Without the unknown-sources grant the settings screen is offered.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(false);
        // The listener is built directly over the file already downloaded, so only the grant check
        // is run, now with the permission denied.
        new DownloadClickListener(a, download(a), 1).onClick(null, 0);
        AlertDialog grant = newDialog(progress);
        click(grant, AlertDialog.BUTTON_POSITIVE);
        // The positive button of the grant dialog opens the system screen for allowing unknown app
        // sources.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aWrongApkIsDeletedAndTheFailureDialogOffersTheLink() throws Exception {
        // The package name differs from the app's, so verification of the download must fail.
        apk(root, "app-55.apk", "com.example.other", 55);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = newDialog(null);
        click(d, AlertDialog.BUTTON_POSITIVE);
        AlertDialog failure = newDialog(d);
        assertTrue(shadowOf(failure).getMessage().toString().contains("更新包校验失败"));
        // A file that fails verification is deleted, not kept for a later install.
        assertFalse(download(a).exists());
        assertTrue(visible(failure, AlertDialog.BUTTON_POSITIVE));
        // The neutral button copies the download link, which is checked below as the server's base
        // URL plus the file name.
        click(failure, AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "/app-55.apk", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void onResumeALeftoverNewerApkPromptsToInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The APK is written straight to the download location before the activity exists, like a
        // file left over from an earlier run.
        apk(download(app).getParentFile(), download(app).getName(), "com.calrovo.gallabex", 55);
        // `setup()` drives the activity through `onResume`, where the leftover file is checked.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = newDialog(null);
        assertTrue(shadowOf(prompt).getMessage().toString().contains("是否立即安装"));
        // A newer leftover file is kept so it can be installed.
        assertTrue(download(app).exists());

        // Without the install grant, cancelling ends in the failure dialog: no link to offer.
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        AlertDialog grant = newDialog(prompt);
        // No install grant was set in this test, so the grant dialog appears, and declining it
        // leads to the failure dialog.
        click(grant, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog failure = newDialog(grant);
        assertEquals("自动更新未完成", shadowOf(failure).getMessage().toString());
        // This path has no download link, so neither the retry button nor the copy-link button is
        // shown.
        assertFalse(visible(failure, AlertDialog.BUTTON_POSITIVE) || visible(failure, AlertDialog.BUTTON_NEUTRAL));
    }

    @Test
    public void onResumeALeftoverApkOfThisVersionIsDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Version 54 is the code that the first test showed gets no update dialog. Here, such a
        // leftover file is removed during setup.
        apk(download(app).getParentFile(), download(app).getName(), "com.calrovo.gallabex", 54);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(download(app).exists());
    }
}
