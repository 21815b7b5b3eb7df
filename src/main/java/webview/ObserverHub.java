package webview;

/**
 * The offline view's retry hook. NoNetworkView keeps one (CallbackAdapter kind 2, whose target is
 * the BridgeWebView) and the retry button's ClickHandler does the retry itself, so the interface
 * carries no method of its own.
 */
public interface ObserverHub {
}
