/*
 * Drives MainActivity through its Robolectric lifecycle against a local HTTP server. The server
 * answers the update check with 404 and serves a small script, and system properties point the
 * page and update URLs at it. The tests cover window setup at start, the offline and error views,
 * the init failure dialog, the file chooser, disk caching of subresources, links and fullscreen
 * video, insets sent over the activity's WebSocket, back handling and teardown. Shared singletons
 * are reset after each test so no server or device state carries over.
 */
package com.calrovo.gallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.cache.ResourceCacheManager;
import app.eeg.EegWebSocketManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start and its WebView shell, driven through MainActivity as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer http;
    /**
     * Released by the first request to /update, so a test can wait for the update check.
     */
    private final CountDownLatch updateChecked = new CountDownLatch(1);
    /**
     * Counts hits on /app.js so a test can prove the second fetch came from the disk cache.
     */
    private final AtomicInteger scriptRequests = new AtomicInteger();
    /**
     * Kept so tearDown can finish the lifecycle of whichever activity the test started.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority across tests, each of which has other app folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it must be made accessible before its map can be
        // read and cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Port 0 lets the system pick a free port, and base() reads the real one back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/update", ex -> {
            updateChecked.countDown();
            // A length of -1 sends headers with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        http.createContext("/app.js", ex -> {
            scriptRequests.incrementAndGet();
            byte[] body = "console.log(1)".getBytes(StandardCharsets.UTF_8);
            // The exact byte length makes the server send a fixed-length body.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // Both properties must be in place before the activity is built, because the URLs are
        // derived from them.
        System.setProperty("gallabex.updateUrl", base() + "update");
        System.setProperty("gallabex.pageUrl", base());
    }

    @After
    public void tearDown() {
        // A test that already destroyed the activity is skipped, so destroy never runs twice.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        http.stop(0);
        System.clearProperty("gallabex.updateUrl");
        System.clearProperty("gallabex.pageUrl");
        // Clearing the static instances makes the next getInstance build fresh managers.
        EegWebSocketManager.instance = null;
        ResourceCacheManager.instance = null;
        app.clear.BleDeviceManager.instance = null;
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private MainActivity start() {
        // setup() runs create, start and resume; idling then runs the tasks those steps posted to
        // the main thread.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Null active network info makes the device read as offline; otherwise a connected Wi-Fi
        // network is reported.
        shadowOf(cm).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null when
     * none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A minimal request in which only the URL and the main-frame flag vary; every other answer is
     * fixed.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Asks for a single image file; createIntent yields a plain get-content intent.
     */
    private static WebChromeClient.FileChooserParams imageParams() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
    }

    @Test
    public void startOpensImmersiveLandscapeShellAndLoadsPageWithServerPort() throws Exception {
        MainActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.getSupportActionBar().isShowing());
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());

        // A positive port means the WebSocket server was started, and the socket connection proves
        // it is listening.
        int port = EegWebSocketManager.getInstance(activity).port;
        assertTrue(port > 0);
        new Socket("127.0.0.1", port).close();
        // The loaded URL is the page base plus the orgCode and wsPort query, carrying the server's
        // port. For example, port 5000 gives "?orgCode=LC&wsPort=5000".
        assertEquals(base() + "?orgCode=LC&wsPort=" + port, shadowOf(activity.webView.webView).getLastLoadedUrl());
        // Waits up to 10 seconds for the /update handler to count the latch down.
        assertTrue("update check reached the update API", updateChecked.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void offlineStartShowsOfflineViewAndRetryLoadsOnceNetworkIsBack() {
        // The network must be down before start so the first load is skipped.
        setNetwork(false);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.webView.noNetworkView.getVisibility());
        assertEquals(View.GONE, activity.webView.webView.getVisibility());
        assertNull(shadowOf(activity.webView.webView).getLastLoadedUrl());

        // The retry control is found by its exact label, padding spaces and arrow included.
        View retry = findText(activity.webView.noNetworkView, "  重新连接  ↺  ");
        retry.performClick();
        // A tap while still offline changes nothing.
        assertNull("still offline: nothing loads", shadowOf(activity.webView.webView).getLastLoadedUrl());

        setNetwork(true);
        retry.performClick();
        // Idling one simulated second lets a delayed load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.webView.currentUrl, shadowOf(activity.webView.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.webView.noNetworkView.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.webView.getVisibility());
    }

    @Test
    public void pageLoadErrorShowsErrorViewAndTapReloads() {
        MainActivity activity = start();
        WebView page = activity.webView.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The error comes from a non-main-frame request, so the page must stay visible.
        client.onReceivedError(page, request(base() + "img.png", false), error);
        assertEquals("a failed subresource keeps the page", View.GONE, activity.webView.errorView.getVisibility());

        // The same error on the main frame swaps the page for the error view.
        client.onReceivedError(page, request(activity.webView.currentUrl, true), error);
        assertEquals(View.VISIBLE, activity.webView.errorView.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        activity.webView.errorView.performClick();
        // A tap on the error view reloads exactly once and brings the page back.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(View.GONE, activity.webView.errorView.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void initFailureShowsDialogWhoseButtonLeavesTheApp() {
        Application application = RuntimeEnvironment.getApplication();
        // A device manager with its initialized flag false and a status text on its controller. It
        // is installed as the singleton before start so the activity picks it up.
        app.clear.BleDeviceManager ble = new app.clear.BleDeviceManager(application);
        ble.initialized = false;
        ((app.ble.BleDeviceManager) ble.controller).statusText = "设备不支持蓝牙";
        app.clear.BleDeviceManager.instance = ble;

        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Port -1 shows the WebSocket server was not started, and no page was loaded.
        assertEquals(-1, EegWebSocketManager.getInstance(activity).port);
        assertNull(shadowOf(activity.webView.webView).getLastLoadedUrl());

        // The dialog's positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserOffersPickerAndCameraAndReturnsResultOrNothing() {
        MainActivity activity = start();
        // Camera permission is granted first, so the chooser also offers the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebChromeClient chrome = shadowOf(activity.webView.webView).getWebChromeClient();
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        AtomicInteger answers = new AtomicInteger();

        // Returning true means the shell took the request. The callback counts its calls and keeps
        // the last array it received.
        assertTrue(chrome.onShowFileChooser(activity.webView.webView, v -> { answers.incrementAndGet(); answer.set((Uri[]) v); }, imageParams()));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The camera capture is offered as an initial intent, and its output URI has the content
        // scheme.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());

        // An OK result with no data hands the page the camera's output URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo, answer.get()[0]);

        chrome.onShowFileChooser(activity.webView.webView, v -> { answers.incrementAndGet(); answer.set((Uri[]) v); }, imageParams());
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel still answers the callback, but with null. Two calls in total show each chooser
        // was answered once.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.get());
        assertNull("a cancel hands the page no file", answer.get());
    }

    @Test
    public void fileChooserWithoutCameraPermissionAsksThenOffersPickerOnly() {
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView.webView).getWebChromeClient();
        chrome.onShowFileChooser(activity.webView.webView, v -> { }, imageParams());
        // Without camera permission, the permission is requested with code 201 before any chooser
        // opens.
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A result of -1 is PERMISSION_DENIED, so the chooser that follows carries no camera
        // intent.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
    }

    @Test
    public void pageResourcesAreCachedOnDiskAndServedFromCacheNextTime() throws Exception {
        MainActivity activity = start();
        WebView page = activity.webView.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = base() + "app.js";

        // The first intercept fetches from the server and writes the file to disk; the second is
        // served from disk, so the server sees one request.
        WebResourceResponse first = client.shouldInterceptRequest(page, request(url, false));
        WebResourceResponse second = client.shouldInterceptRequest(page, request(url, false));
        assertEquals(1, scriptRequests.get());
        assertEquals("console.log(1)", new String(second.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("application/javascript", first.getMimeType());
        assertTrue(activity.webView.resourceCache.getCacheFile(ResourceCacheManager.cacheKey(url)).exists());
        // Main-frame requests return null, which leaves the WebView to load the page itself.
        assertNull("pages are not cached", client.shouldInterceptRequest(page, request(base() + "index.html", true)));
    }

    @Test
    public void nonHttpLinksOpenOutsideAndFullscreenVideoCoversThePage() {
        MainActivity activity = start();
        WebView page = activity.webView.webView;
        // An http URL returns false and stays in the WebView; a tel: URL returns true and is
        // handed to an ACTION_VIEW intent.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(base() + "next", true)));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("tel:10086", true)));
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());

        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        View video = new View(activity);
        AtomicInteger hidden = new AtomicInteger();
        // The fullscreen view is added to the shell container and the page is hidden. Hiding it
        // removes the view, shows the page and calls the callback once.
        chrome.onShowCustomView(video, hidden::incrementAndGet);
        assertEquals(activity.webView, video.getParent());
        assertEquals(View.GONE, page.getVisibility());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(1, hidden.get());
    }

    @Test
    public void insetsReachGetSafeAreaInsetsAndBarsAreReappliedOnResumeFocusAndRotation() throws Exception {
        MainActivity activity = start();
        float density = activity.getResources().getDisplayMetrics().density;
        // A 48 dp cutout on the left is converted to pixels, and the IME reports 300 px at the
        // bottom.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(Math.round(48 * density), 0, 0, 0))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .build();
        ViewCompat.dispatchApplyWindowInsets(activity.rootLayout, insets);
        // The root's bottom padding takes the IME height.
        assertEquals(300, activity.rootLayout.getPaddingBottom());

        CompletableFuture<String> reply = new CompletableFuture<>();
        // Connects to the activity's WebSocket server with Java's HttpClient. The listener
        // completes the future on the reply that names the command and asks for the next message
        // each time.
        WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + activity.webSocketManager.port + "/"), new WebSocket.Listener() {
                    public java.util.concurrent.CompletionStage<?> onText(WebSocket s, CharSequence data, boolean last) {
                        if (data.toString().contains("getSafeAreaInsets")) reply.complete(data.toString());
                        s.request(1);
                        return null;
                    }
                }).get(5, TimeUnit.SECONDS);
        ws.sendText("{\"command\":\"getSafeAreaInsets\",\"requestId\":\"7\"}", true);
        String response = reply.get(5, TimeUnit.SECONDS);
        // The insets arrive as JSON text inside a JSON string, hence the escaped quotes. The left
        // inset is 48 again, the pixel value divided by the density.
        assertTrue(response, response.contains("\\\"left\\\":48"));
        ws.abort();

        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // Each of the three blocks breaks the bars behavior and then checks that resume, focus
        // gain or a rotation restores swipe-to-show.
        bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH);
        controller.pause().resume();
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH);
        activity.onWindowFocusChanged(true);
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH);
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The orientation is cleared first, so the later landscape check shows that the
        // configuration change requests sensor landscape again.
        activity.onConfigurationChanged(portrait);
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void backLeavesFullscreenThenGoesBackInPageThenClosesTheApp() {
        MainActivity activity = start();
        WebView page = activity.webView.webView;
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        shadowOf(page).setCanGoBack(true);
        // The first back press only leaves fullscreen, even though the page could go back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(activity.webView.customView);
        assertEquals(0, shadowOf(page).getGoBackInvocations());

        // The second back press goes back in the page without finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(page).setCanGoBack(false);
        // With no history left, the third back press finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDetachesListenersStopsServerReleasesSessionAndDestroysWebView() throws Exception {
        MainActivity activity = start();
        EegWebSocketManager manager = EegWebSocketManager.getInstance(activity);
        int port = manager.port;
        controller.pause().stop().destroy();

        // Destroy detaches the handlers, drops the server and clears the running flag.
        assertNull(manager.deviceEventHandler);
        assertNull(manager.recordingManager);
        assertNull(manager.server);
        assertFalse(manager.running.get());
        // A connection to the old port must fail; success means the server was never closed.
        try {
            new Socket("127.0.0.1", port).close();
            throw new AssertionError("server still listening on " + port);
        } catch (IOException expected) {
        }
        // The device session is disposed, both recording executors are shut down and the WebView
        // is destroyed.
        assertTrue(activity.deviceSession.disposed);
        assertTrue(activity.recordingManager.recordExecutor.isShutdown());
        assertTrue(activity.recordingManager.uploadExecutor.isShutdown());
        assertTrue(shadowOf(activity.webView.webView).wasDestroyCalled());
    }
}
