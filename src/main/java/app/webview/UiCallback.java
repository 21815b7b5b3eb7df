package app.webview;

/**
 * The WebView's UI callback: the activity side that BridgeWebView's clients reach for system bar
 * styling and the file chooser. DeviceEventHandler implements it; callers cast to that class.
 */
public interface UiCallback {
}
