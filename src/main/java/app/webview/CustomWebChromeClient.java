/*
 * Chrome client bound to one BridgeWebView that routes page console output to logcat, drives the
 * progress bar, swaps the web view for a fullscreen custom view and back, and hands file chooser
 * requests to the activity. Each path writes its state straight into the BridgeWebView's public
 * fields, and the show and hide paths both ask the activity to restyle the system bars. The file
 * chooser path parks the page's callback on the BridgeWebView and gives the activity a
 * FileChooserCallback wrapper, which later delivers the chosen URIs only if that callback is still
 * the pending one.
 */
package app.webview;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.gallabex.bridge.DeviceEventHandler;

import com.calrovo.gallabex.MainActivity;

public final class CustomWebChromeClient extends WebChromeClient {
    public final BridgeWebView webView;

    public CustomWebChromeClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Message text is tagged with its source and line, e.g. "[Console] boom (at app.js:12)".
        String str = "[Console] " + consoleMessage.message() + " (at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
        // Each console level maps to a matching log priority, with anything unlisted logged at
        // debug; returning true marks the message handled so WebView does not log it again.
        switch (consoleMessage.messageLevel()) {
            case TIP:
                Log.v("GallabexWebView", str);
                return true;
            case LOG:
                Log.i("GallabexWebView", str);
                return true;
            case WARNING:
                Log.w("GallabexWebView", str);
                return true;
            case ERROR:
                Log.e("GallabexWebView", str);
                return true;
            default:
                Log.d("GallabexWebView", str);
                return true;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        BridgeWebView bridgeWebView = this.webView;
        View view = bridgeWebView.customView;
        // Nothing to undo when no custom view is shown, so a repeated hide is a no-op.
        if (view == null) {
            return;
        }
        bridgeWebView.removeView(view);
        bridgeWebView.customView = null;
        bridgeWebView.webView.setVisibility(0);
        WebChromeClient.CustomViewCallback customViewCallback = bridgeWebView.customViewCallback;
        if (customViewCallback != null) {
            // Page callback is notified once and then cleared so a later hide cannot call it
            // again.
            customViewCallback.onCustomViewHidden();
            bridgeWebView.customViewCallback = null;
        }
        UiCallback uiCallback = bridgeWebView.uiCallback;
        if (uiCallback != null) {
            MainActivity mainActivity = ((DeviceEventHandler) uiCallback).activity;
            mainActivity.applySystemBarStyle();
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int i) {
        BridgeWebView bridgeWebView = this.webView;
        bridgeWebView.progressBar.setProgress(i);
        // Bar is hidden once progress reaches 100; onPageStarted in the web view client shows it
        // again for the next load.
        if (i >= 100) {
            bridgeWebView.progressBar.setVisibility(8);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        BridgeWebView bridgeWebView = this.webView;
        // Only one custom view is kept at a time; a second request is refused at once by reporting
        // it hidden to its own callback.
        if (bridgeWebView.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        bridgeWebView.customView = view;
        bridgeWebView.customViewCallback = customViewCallback;
        bridgeWebView.webView.setVisibility(8);
        // Layout params of -1 by -1 are MATCH_PARENT, so the custom view fills the container while
        // the web view is gone.
        bridgeWebView.addView(bridgeWebView.customView, new FrameLayout.LayoutParams(-1, -1));
        UiCallback uiCallback = bridgeWebView.uiCallback;
        if (uiCallback != null) {
            MainActivity mainActivity = ((DeviceEventHandler) uiCallback).activity;
            mainActivity.applySystemBarStyle();
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        BridgeWebView bridgeWebView = this.webView;
        ValueCallback valueCallback2 = bridgeWebView.filePathCallback;
        if (valueCallback2 != null) {
            // A chooser still waiting gets null first, so the page's earlier request ends before
            // the new callback replaces it.
            valueCallback2.onReceiveValue(null);
        }
        bridgeWebView.filePathCallback = valueCallback;
        UiCallback uiCallback = bridgeWebView.uiCallback;
        if (uiCallback == null) {
            // Without a UI callback no chooser can be shown, so the request is answered with null
            // right away; returning true still tells WebView this client took the callback.
            valueCallback.onReceiveValue(null);
            bridgeWebView.filePathCallback = null;
            return true;
        }
        fileChooserParams.createIntent();
        UiCallback uiCallback2 = bridgeWebView.uiCallback;
        FileChooserCallback fileChooserCallback = new FileChooserCallback(this, valueCallback);
        MainActivity mainActivity = ((DeviceEventHandler) uiCallback2).activity;
        mainActivity.filePathCallback = fileChooserCallback;
        // Camera permission is requested with request code 201 when missing; when it is already
        // granted the activity goes straight to useCamera(true).
        if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.CAMERA") != 0) {
            ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.CAMERA"}, 201);
        } else {
            mainActivity.useCamera(true);
        }
        return true;
    }
}
