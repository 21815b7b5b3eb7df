/*
 * Wrapper given to the activity in place of the page's file chooser callback. A result is
 * forwarded only while the wrapped callback is still the BridgeWebView's pending one, and the
 * pending slot is cleared first, so a result for a chooser that was replaced or already answered
 * is dropped.
 */
package app.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

public final class FileChooserCallback implements ValueCallback<Uri[]> {
    public final ValueCallback callback;
    public final CustomWebChromeClient chromeClient;

    public FileChooserCallback(CustomWebChromeClient customWebChromeClient, ValueCallback valueCallback) {
        this.chromeClient = customWebChromeClient;
        this.callback = valueCallback;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Uri[] uriArr) {
        Uri[] uriArr2 = uriArr;
        BridgeWebView bridgeWebView = this.chromeClient.webView;
        ValueCallback<Uri[]> valueCallback = bridgeWebView.filePathCallback;
        ValueCallback valueCallback2 = this.callback;
        // Identity check: a newer chooser request or an earlier delivery has replaced or cleared
        // the pending callback, so this result is ignored.
        if (valueCallback != valueCallback2) {
            return;
        }
        bridgeWebView.filePathCallback = null;
        valueCallback2.onReceiveValue(uriArr2);
    }
}
