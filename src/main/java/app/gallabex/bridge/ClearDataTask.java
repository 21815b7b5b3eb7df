/*
 * A Runnable whose `kind` picks one action on the owner's activity. Kind 0 starts the device
 * session, or shows its dialog or reports an initialization failure. Kind 1 wipes all WebView
 * data. Kind 2 reposts kind 0, and any other kind reposts kind 1, onto the UI thread, so callers
 * on other threads can request either action.
 */
package app.gallabex.bridge;

import app.ble.BleDeviceManager;
import app.clear.ClearDeviceSession;
import device.DeviceEvent;
import app.webview.BridgeWebView;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

public final class ClearDataTask implements Runnable {
    public final int kind;
    public final DeviceEventHandler owner;

    public ClearDataTask(DeviceEventHandler deviceEventHandler, int kind) {
        this.kind = kind;
        this.owner = deviceEventHandler;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // A null session or a disposed session makes this kind do nothing.
                ClearDeviceSession clearDeviceSession = owner.activity.deviceSession;
                if (clearDeviceSession != null) {
                    DeviceEventHandler clearDeviceCallback = clearDeviceSession.listener;
                    BleDeviceManager clearBleController = clearDeviceSession.bleState;
                    if (!clearDeviceSession.disposed) {
                        String errorMessage = "Clear SDK 尚未初始化";
                        if (clearDeviceSession.bleSupported) {
                            int fileState = clearBleController.connectState;
                            // A new attempt starts only for connect states -1 and 3 with no scan
                            // running. Every other case shows and refreshes the dialog instead.
                            boolean hasPermission = fileState == -1 || fileState == 3;
                            clearDeviceSession.config.getClass();
                            if (hasPermission && !clearBleController.scanning.get()) {
                                // These flags are set before ensureReady is called, so that call
                                // sees `awaitingUserAction` true and state 2.
                                clearDeviceSession.awaitingUserAction = true;
                                if (!clearDeviceSession.disposed) {
                                    if (clearDeviceSession.bleSupported) {
                                        clearDeviceSession.state = 2;
                                        clearDeviceSession.ensureReady();
                                    } else {
                                        String error = clearBleController.statusText;
                                        // A blank statusText keeps the default text.
                                        if (error != null && !error.trim().isEmpty()) {
                                            errorMessage = error;
                                        }
                                        clearDeviceCallback.reportDeviceError(new DeviceEvent("INITIALIZATION_FAILED", errorMessage));
                                    }
                                }
                            } else {
                                clearDeviceSession.showDialog();
                                clearDeviceSession.refreshDialog();
                            }
                        } else {
                            // Same fallback as above: a non-blank statusText replaces the default
                            // message in the INITIALIZATION_FAILED event.
                            String error = clearBleController.statusText;
                            if (error != null && !error.trim().isEmpty()) {
                                errorMessage = error;
                            }
                            clearDeviceCallback.reportDeviceError(new DeviceEvent("INITIALIZATION_FAILED", errorMessage));
                        }
                    }
                }
                break;
            case 1:
                BridgeWebView bridgeWebView = owner.activity.webView;
                // A null web view skips the whole wipe.
                if (bridgeWebView != null) {
                    bridgeWebView.webView.clearCache(true);
                    bridgeWebView.webView.clearHistory();
                    bridgeWebView.webView.clearFormData();
                    // No completion callback is passed; flush then writes the cookie store's
                    // current state to disk.
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    WebStorage.getInstance().deleteAllData();
                    // Also clears the bridge's own resource cache, which the platform calls above
                    // do not reach.
                    bridgeWebView.resourceCache.clear();
                    Log.i("GallabexWebView", "All WebView data cleared");
                    break;
                }
                break;
            case 2:
                // Kind 2 hops to the UI thread as kind 0.
                owner.activity.runOnUiThread(new ClearDataTask(owner, 0));
                break;
            default:
                // Every kind other than 0, 1 and 2 hops to the UI thread as kind 1.
                owner.activity.runOnUiThread(new ClearDataTask(owner, 1));
                break;
        }
    }
}
