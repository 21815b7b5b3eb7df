/*
 * Container view that holds the system WebView, its progress bar, error panel and no-network
 * overlay, plus state that the chrome client, web view client and click handlers read and write
 * directly: the last loaded URL, the fullscreen custom view with its callback, and the pending
 * file chooser callback.
 */
package app.webview;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cache.ResourceCacheManager;

public final class BridgeWebView extends FrameLayout {
    /**
     * URL that the no-network retry loads again; while it is null a retry click does nothing.
     */
    public String currentUrl;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public TextView errorText;
    public LinearLayout errorView;
    /**
     * Pending file chooser callback for the page; the chrome client replaces it, and
     * FileChooserCallback clears it once the result is delivered.
     */
    public ValueCallback filePathCallback;
    public NoNetworkView noNetworkView;
    public ResourceCacheManager resourceCache;
    public ProgressBar progressBar;
    public UiCallback uiCallback;
    public WebView webView;

    public final String getEngineName() {
        return "system";
    }

    public final View getView() {
        return this;
    }

    public final void setUiCallback(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public BridgeWebView(Context context) {
        super(context);
    }
}
