/*
 * This activity hosts a web page in a full-screen, landscape-locked WebView and links it to a
 * local WebSocket server, a Bluetooth LE device session and a recording manager. onCreate builds
 * every view in code and plugs the recording manager and event handler into the process-wide
 * EegWebSocketManager singleton and its server. It then starts that server and either loads the
 * page, with the server port in the query, or shows an offline screen. onDestroy undoes that
 * wiring and stops the server, recording and WebView. Image picking runs from useCamera, through a
 * chooser with request code 200, to onActivityResult, which answers filePathCallback;
 * storage-permission answers pass to waiting threads through storagePermissionLock. onResume
 * offers or deletes a downloaded update APK.
 */
package com.calrovo.gallabex;

import androidx.appcompat.app.AlertDialog;

import app.webview.BridgeWebView;
import app.webview.ClickHandler;
import app.webview.CustomWebChromeClient;
import app.webview.FileChooserCallback;
import app.webview.NoNetworkView;
import app.webview.ResourceCachingWebViewClient;

import app.gallabex.bridge.CallbackAdapter;
import app.gallabex.bridge.ConnectionState;
import app.gallabex.bridge.DeviceEventHandler;
import app.gallabex.bridge.TextCompat;

import engagement.EogBaselineProcessor;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.content.ContextCompat;

import app.eeg.WebSocketServer;
import app.eeg.EegWebSocketManager;

import app.signal.SignalMessage;
import app.signal.SignalType;

import clear.ClearConfig;
import app.clear.ClearDeviceSession;
import app.clear.DialogClickHandler;

import com.calrovo.gallabex.recording.RecordingEventTask;
import com.calrovo.gallabex.recording.RecordingManager;
import com.calrovo.gallabex.update.UpdateCheckTask;
import com.calrovo.gallabex.update.UpdatePromptTask;

import androidx.appcompat.app.AppCompatActivity;

import util.ErrorLogger;

import network.NetworkStatus;

import util.UpdateHelper;

import app.cache.ResourceCacheManager;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fi.iki.elonen.NanoHTTPD;

public class MainActivity extends AppCompatActivity {
    public BridgeWebView webView;
    public FrameLayout rootLayout;
    public final EogBaselineProcessor seiProcessor = new EogBaselineProcessor();
    public static final int NO_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The landscape lock is requested before super.onCreate so the window is set up in
        // landscape from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Draws edge to edge: content goes behind the status and navigation bars, both made
        // transparent and not translucent below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Display cutout mode only exists from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            TextCompat.setShortEdgeCutoutMode(lp);
            getWindow().setAttributes(lp);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29 the system may add a contrast scrim behind transparent bars; turning it
            // off keeps them fully transparent.
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }

        // webSocketManager and config are the same singleton instance.
        webSocketManager = EegWebSocketManager.getInstance(getApplicationContext());
        recordingManager = new RecordingManager(getApplicationContext());
        EegWebSocketManager config = EegWebSocketManager.getInstance(getApplicationContext());
        // The recording manager is stored on the singleton and, if a server already exists, on
        // that server too; a server created later is not covered by this block.
        RecordingManager manager = config.recordingManager = recordingManager;
        WebSocketServer server = config.server;
        if (server != null) {
            server.recorder = manager;
        }
        // Same pattern as the recorder: the handler is set on the singleton and on any existing
        // server, and onDestroy clears both.
        DeviceEventHandler eventHandler = config.deviceEventHandler = new DeviceEventHandler(this);
        WebSocketServer currentServer = config.server;
        if (currentServer != null) {
            currentServer.uiCallback = eventHandler;
        }

        BridgeWebView bridgeView = new BridgeWebView(this);
        new Handler(Looper.getMainLooper());
        bridgeView.resourceCache = ResourceCacheManager.getInstance(this);
        // Horizontal bar on a 0–100 scale, 8 px tall and pinned to the top of the container.
        bridgeView.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bridgeView.progressBar.setMax(100);
        bridgeView.progressBar.setProgress(0);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 8);
        progressParams.gravity = Gravity.TOP;
        bridgeView.addView(bridgeView.progressBar, progressParams);

        // The error overlay starts hidden and fills the container; tapping anywhere on it goes to
        // ClickHandler(0, bridgeView).
        bridgeView.errorView = new LinearLayout(this);
        bridgeView.errorView.setOrientation(LinearLayout.VERTICAL);
        bridgeView.errorView.setGravity(Gravity.CENTER);
        bridgeView.errorView.setVisibility(View.GONE);
        bridgeView.errorView.setBackgroundColor(Color.parseColor("#F8FAFF"));
        bridgeView.errorText = new TextView(this);
        bridgeView.errorText.setTextColor(Color.parseColor("#8890A4"));
        bridgeView.errorText.setTextSize(15.0F);
        bridgeView.errorText.setGravity(Gravity.CENTER);
        bridgeView.errorText.setText("页面加载失败，点击重试");
        bridgeView.errorView.addView(bridgeView.errorText);
        bridgeView.errorView.setOnClickListener(new ClickHandler(0, bridgeView));
        bridgeView.addView(bridgeView.errorView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Offline screen: a vertical column centred in a gradient background, holding a 96 dp
        // icon, a title, a two-line hint and a pill-shaped retry button.
        NoNetworkView noNetworkView = new NoNetworkView(this);
        noNetworkView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#F0F4FF"), Color.parseColor("#E8F0FE")}));
        noNetworkView.setVisibility(View.GONE);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        contentParams.gravity = Gravity.CENTER;
        noNetworkView.addView(content, contentParams);
        noNetworkView.iconView = new ImageView(this);
        Drawable icon = getDrawable(R.drawable.ic_no_network);
        noNetworkView.iconView.setImageDrawable(icon);
        // dpToPx turns density-independent sizes into pixels, so the icon and margins keep the
        // same physical size on every screen.
        int iconSize = NoNetworkView.dpToPx(this, 96);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.bottomMargin = NoNetworkView.dpToPx(this, 32);
        content.addView(noNetworkView.iconView, iconParams);

        TextView titleView = new TextView(this);
        titleView.setText("没有网络连接");
        titleView.setTextColor(Color.parseColor("#1A1A2E"));
        titleView.setTextSize(22.0F);
        Typeface bold = Typeface.DEFAULT_BOLD;
        titleView.setTypeface(bold);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.bottomMargin = NoNetworkView.dpToPx(this, 12);
        content.addView(titleView, titleParams);

        TextView hintView = new TextView(this);
        hintView.setText("请检查 WiFi 或移动数据设置\n确保设备已连接到网络");
        hintView.setTextColor(Color.parseColor("#8890A4"));
        hintView.setTextSize(14.0F);
        hintView.setGravity(Gravity.CENTER);
        hintView.setLineSpacing(0.0F, 1.5F);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        hintParams.bottomMargin = NoNetworkView.dpToPx(this, 36);
        content.addView(hintView, hintParams);

        TextView retryButton = new TextView(this);
        retryButton.setText("  重新连接  ↺  ");
        retryButton.setTextColor(Color.WHITE);
        retryButton.setTextSize(15.0F);
        retryButton.setTypeface(bold);
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setPadding(NoNetworkView.dpToPx(this, 32), NoNetworkView.dpToPx(this, 14),
                NoNetworkView.dpToPx(this, 32), NoNetworkView.dpToPx(this, 14));
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#4A90D9"));
        buttonBackground.setCornerRadius(NoNetworkView.dpToPx(this, 28));
        GradientDrawable rippleMask = new GradientDrawable();
        rippleMask.setColor(Color.WHITE);
        rippleMask.setCornerRadius(NoNetworkView.dpToPx(this, 28));
        // The ripple uses a semi-transparent white, and the mask has the same 28 dp corner radius
        // as the background, so the press effect stays inside the rounded shape.
        retryButton.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#60FFFFFF")),
                buttonBackground, rippleMask));
        retryButton.setOnClickListener(new ClickHandler(1, noNetworkView));
        content.addView(retryButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        bridgeView.noNetworkView = noNetworkView;
        // The retry button's click goes to ClickHandler(1, noNetworkView), and the view's retry
        // callback is CallbackAdapter(2, bridgeView).
        noNetworkView.setRetryCallback(new CallbackAdapter(2, bridgeView));
        bridgeView.addView(bridgeView.noNetworkView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // The WebView is added to bridgeView last, so it sits above the error and offline
        // overlays; those overlays are only seen when the WebView is hidden, as on the offline
        // path below.
        bridgeView.webView = new WebView(this);
        WebSettings settings = bridgeView.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Lets an HTTPS page load plain-HTTP resources, such as a connection to the local server.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUseWideViewPort(true);
        // Wide viewport with overview mode off, no zoom and text zoom fixed at 100 keeps the page
        // at its own CSS layout, whatever the system font size.
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Adds an app identifier to the end of the default user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " GallaBex-Android/5.4 (54)");
        bridgeView.webView.setWebViewClient(new ResourceCachingWebViewClient(bridgeView));
        bridgeView.webView.setWebChromeClient(new CustomWebChromeClient(bridgeView));
        bridgeView.addView(bridgeView.webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        // The WebView was added after the progress bar and would cover it; this puts the bar back
        // on top.
        bridgeView.progressBar.bringToFront();
        webView = bridgeView;

        webView.setUiCallback(new DeviceEventHandler(this));

        rootLayout = new FrameLayout(this);
        rootLayout.addView(webView.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        setContentView(rootLayout);
        // The insets listener is a CallbackAdapter that holds this activity; onDestroy removes it.
        // requestApplyInsets makes it run right away instead of waiting for the next layout.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new CallbackAdapter(0, this));
        ViewCompat.requestApplyInsets(rootLayout);
        applySystemBarStyle();
        // Registered with this activity as its lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new ConnectionState(this));

        ClearConfig configBuilder = new ClearConfig();
        String extraActionText = configBuilder.extraActionText;
        String trimmedText;
        // A null extraActionText stays null; otherwise it is trimmed. Any text that is not blank
        // after trimming makes onCreate throw, so only null or a trimmed empty string reaches the
        // copied session config.
        if (extraActionText == null) {
            trimmedText = null;
        } else {
            trimmedText = extraActionText.trim();
        }
        if (trimmedText != null && !trimmedText.isEmpty()) {
            throw new IllegalStateException("扩展操作的文案与回调必须同时设置");
        }
        configBuilder.extraActionText = trimmedText;
        ClearConfig sessionConfig = new ClearConfig(configBuilder);
        deviceSession = new ClearDeviceSession(this,
                sessionConfig,
                new DeviceEventHandler(this),
                new DeviceEventHandler(this));
        // Without Bluetooth LE support the activity shows a blocking dialog and returns early: the
        // server is not started, the page is not loaded and no update check runs.
        if (!deviceSession.bleSupported) {
            showInitError(initErrorMessage);
            return;
        }
        EegWebSocketManager ws = EegWebSocketManager.getInstance(getApplicationContext());
        // A failed server start shows the manager's lastError; showInitError falls back to a
        // generic message when that is null or blank.
        if (!ws.startServer()) {
            showInitError(ws.lastError);
            return;
        }
        // The page address comes from the system property gallabex.pageUrl, with a built-in
        // default. The query asks for the server port, which buildUrl combines with it.
        String url = ErrorLogger.buildUrl(
                webSocketManager.port,
                System.getProperty("gallabex.pageUrl", "https://webapp.example/") + "?orgCode=LC&wsPort="
        );
        Log.i("MainActivity", "Loading URL: " + url);
        BridgeWebView target = webView;
        Log.i("GallabexWebView", "loadUrl: " + url);
        // currentUrl is stored before the network check, so it holds the target address on both
        // the offline and online paths.
        target.currentUrl = url;
        if (!NetworkStatus.isAvailable(target.getContext())) {
            Log.w("GallabexWebView", "No network detected, showing NoNetworkView");
            target.webView.setVisibility(View.GONE);
            target.errorView.setVisibility(View.GONE);
            NoNetworkView offlineView = target.noNetworkView;
            // Fading in only when the view is not already visible stops a repeat call from
            // restarting the 300 ms fade-in.
            if (offlineView.getVisibility() != View.VISIBLE) {
                offlineView.setAlpha(0.0F);
                offlineView.setVisibility(View.VISIBLE);
                offlineView.animate().alpha(1.0F).setDuration(300L).start();
                Animator pulse = offlineView.pulseAnimator;
                // The icon pulse is created only when none is running. It swings the icon's alpha
                // between 1.0 and 0.35 every 800 ms, reversing each time and repeating without
                // end.
                if (pulse == null || !pulse.isRunning()) {
                    offlineView.pulseAnimator = ObjectAnimator.ofFloat(offlineView.iconView, "alpha", 1.0F, 0.35F);
                    offlineView.pulseAnimator.setDuration(800L);
                    offlineView.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    offlineView.pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    offlineView.pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    offlineView.pulseAnimator.start();
                }
                Log.d("NoNetworkView", "show");
            }
        } else {
            // On the online path the offline screen is hidden and the WebView shown before
            // loading, reversing anything an earlier offline path set.
            target.noNetworkView.hide();
            target.webView.setVisibility(View.VISIBLE);
            target.webView.loadUrl(url);
        }
        // The update check runs on its own background thread, off the main thread; the thread ends
        // once the check is done.
        ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
        updateExecutor.execute(new UpdateCheckTask(this));
        updateExecutor.shutdown();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any turn out of landscape re-requests sensor landscape, so the screen can flip between
        // the two landscape directions but not into portrait.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // 方向改变时重新应用沉浸式
        applySystemBarStyle();
        if (rootLayout != null) {
            // Rotation changes the safe-area edges, so insets are requested again to refresh them.
            ViewCompat.requestApplyInsets(rootLayout);
        }
    }

    /**
     * Does nothing until onCreate has set webSocketManager, the process-wide EegWebSocketManager.
     */
    public static void postBridgeEvent(MainActivity activity, SignalType type, Object data) {
        if (activity.webSocketManager != null) {
            // The type and payload are wrapped in one SignalMessage and handed to the manager's
            // broadcast.
            SignalMessage event = new SignalMessage(type, data);
            EegWebSocketManager manager = activity.webSocketManager;
            manager.broadcast(event);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 每次 resume 重新应用沉浸式
        applySystemBarStyle();
        // Looks for a previously downloaded update under the app's external Download folder;
        // without that file there is nothing to do.
        File apkFile = new File(getExternalFilesDir("Download"), "app-update-gallabex-basic.apk");
        if (!apkFile.exists()) return;
        try {
            PackageInfo info = getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            boolean isMatch = info != null && getPackageName().equals(info.packageName);
            // The prompt is posted only when the archive parses, has this app's package name and
            // has a higher versionCode than the installed build. A null info, an unparseable
            // archive, leaves the file in place. Any exception is swallowed, so a bad file never
            // breaks resume.
            if (isMatch && info.versionCode > UpdateHelper.getVersionCode(this)) {
                runOnUiThread(new UpdatePromptTask(this, apkFile, 0));
            } else if (info != null) {
                // 已升级或包名不匹配，清理残留 APK
                apkFile.delete();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus, for example after a dialog or a swipe that showed the bars, hides the
        // system bars again.
        if (hasFocus) applySystemBarStyle();
    }

    @Override
    public final void onDestroy() {
        // Removing the listener drops the adapter's reference to this activity from the root view.
        if (rootLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, null);
        }
        try {
            // The singleton outlives this activity, so every reference pointing back here is
            // cleared from it and from its server.
            EegWebSocketManager cfg = EegWebSocketManager.getInstance(getApplicationContext());
            cfg.deviceEventHandler = null;
            WebSocketServer server = cfg.server;
            if (server != null) {
                server.uiCallback = null;
            }
            cfg.recordingManager = null;
            WebSocketServer currentServer = cfg.server;
            if (currentServer != null) {
                currentServer.recorder = null;
            }
            // Holding the singleton's monitor makes stopping the server and resetting running,
            // lastError and executor one step against other code that locks the same object.
            synchronized (cfg) {
                NanoHTTPD runningServer = cfg.server;
                if (runningServer != null) {
                    // A failure in stop is ignored, and server is still cleared so the singleton
                    // does not keep a stopped instance.
                    try {
                        runningServer.stop();
                    } catch (Throwable ignored) {
                    }
                    cfg.server = null;
                }
                cfg.running.set(false);
                cfg.lastError = null;
                ExecutorService executor = cfg.executor;
                if (executor != null) {
                    executor.shutdown();
                    cfg.executor = null;
                }
            }
        } catch (Throwable ignored) {
        }
        if (deviceSession != null) {
            deviceSession.release();
        }
        RecordingManager manager = recordingManager;
        if (manager != null) {
            synchronized (manager) {
                Log.i("RecordingManager", "destroy() called");
                // In any of states 2, 3 or 4 the recording is stopped with reason "app_destroy"
                // before its timers and threads are torn down.
                if (manager.state == 2 || manager.state == 3 || manager.state == 4) {
                    synchronized (manager) {
                        manager.stopRecording("app_destroy");
                    }
                }
                RecordingEventTask pendingTask = manager.timeoutTask;
                if (pendingTask != null) {
                    // The pending timeout runnable is removed from the handler before the
                    // reference is cleared, so it cannot fire after destroy.
                    manager.handler.removeCallbacks(pendingTask);
                    manager.timeoutTask = null;
                }
                manager.cancelResumeTask();
                manager.handler.removeCallbacksAndMessages(null);
                // shutdownNow interrupts tasks already running and drops queued ones, so
                // unfinished recording or upload work is abandoned, not completed.
                manager.recordExecutor.shutdownNow();
                manager.uploadExecutor.shutdownNow();
            }
        }
        BridgeWebView bridgeView = webView;
        if (bridgeView != null) {
            WebView view = bridgeView.webView;
            if (view != null) {
                // Loading is stopped before destroy so no page work is still running on a WebView
                // being torn down.
                view.stopLoading();
                bridgeView.webView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 201) {
            // Request 201 checks the camera permission's current state instead of reading
            // grantResults. useCamera runs either way and leaves out the camera option when
            // permission is missing.
            useCamera(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        } else if (requestCode == 101) {
            // An empty grantResults, as on a cancelled request, counts as denied. Threads waiting
            // on storagePermissionLock are woken, and a null storagePermissionResult means no
            // answer has arrived yet.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            synchronized (storagePermissionLock) {
                storagePermissionResult = granted;
                storagePermissionLock.notifyAll();
            }
        }
    }

    /**
     * Volatile so threads other than the writer read the latest JSON; it starts with all four
     * edges at zero.
     */
    public volatile String safeAreaInsetsJson = "{\"top\":0,\"right\":0,\"bottom\":0,\"left\":0}";
    public long lastTime = 0L;

    /**
     * Hides both the status and navigation bars. A swipe from the edge shows them only for a short
     * time, which is why this runs again on create, resume, rotation and focus gain.
     */
    public final void applySystemBarStyle() {
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Pending file-chooser answer: set before useCamera runs, answered and cleared in
     * onActivityResult, so each callback gets exactly one value.
     */
    public FileChooserCallback filePathCallback;
    public Uri cameraImageUri;
    public RecordingManager recordingManager;
    public final Object storagePermissionLock = new Object();
    /**
     * Null means no answer yet. onRequestPermissionsResult sets it under storagePermissionLock,
     * and waiters must read it while holding that lock.
     */
    public Boolean storagePermissionResult = null;
    public boolean seiRateWarned;

    public EegWebSocketManager webSocketManager;
    public ClearDeviceSession deviceSession;
    public boolean deviceReady;
    public String initErrorMessage;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the chooser started by useCamera. A result that names a Uri is a gallery
        // pick. A camera capture writes to cameraImageUri instead and usually returns no data, so
        // that Uri is the fallback. Any result other than RESULT_OK passes null, which the
        // callback takes as cancel.
        if (requestCode == 200 && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) results = new Uri[]{data.getData()};
                else if (cameraImageUri != null) results = new Uri[]{cameraImageUri};
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * createTempFile adds a unique suffix after the "IMG_" plus yyyyMMdd_HHmmss stamp plus
     * underscore, so two captures in the same second still get separate files. The folder sits in
     * app cache and is created when missing.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = new File(getCacheDir(), "captured_media");
        if (!storageDir.exists()) storageDir.mkdirs();
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
    }

    public final void useCamera(boolean hasCameraPermission) {
        // With no pending chooser callback there is no one to give a result to, so nothing is
        // launched.
        if (filePathCallback == null) return;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset first so a Uri from an earlier capture cannot be returned by onActivityResult
        // after this launch.
        cameraImageUri = null;

        if (hasCameraPermission) {
            try {
                // The authority, package name plus ".fileprovider", must match a FileProvider
                // declared for the app, or getUriForFile throws. If the image file cannot be
                // created, cameraImageUri stays null and only the gallery is offered.
                cameraImageUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".fileprovider",
                        createImageFile()
                );
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            } catch (IOException e) {
                Log.w("MainActivity", "Cannot create image file", e);
            }
        }

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, "选择图片");
        // The camera intent is added as an extra choice only when it has an output Uri to write
        // to.
        if (cameraImageUri != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        startActivityForResult(chooser, 200);
    }

    public final void showInitError(String msg) {
        // A null or blank message shows only the generic line; otherwise the detail is added below
        // it after a blank line.
        String message = (msg == null || msg.trim().isEmpty())
                ? "程序初始化失败，请重新启动。"
                : "程序初始化失败，请重新启动。\n\n错误信息：" + msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("初始化失败");
        builder.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it; only the button, handled by
        // DialogClickHandler(2, this), closes it.
        builder.setCancelable(false);
        DialogClickHandler exitHandler = new DialogClickHandler(2, this);
        builder.setPositiveButton("退出程序", exitHandler);
        builder.create().show();
    }
}
