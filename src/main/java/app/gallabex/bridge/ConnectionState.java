/*
 * A back-press callback with two modes chosen by `type`. Type 0 is tied to a MainActivity and is
 * enabled from construction. Type 1 wraps a FragmentManager and starts disabled.
 */
package app.gallabex.bridge;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import app.webview.BridgeWebView;
import app.webview.CustomWebChromeClient;

import com.calrovo.gallabex.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionState extends OnBackPressedCallback {
    /**
     * 0 selects the activity branch; any other value treats `owner` as a FragmentManager.
     */
    public int type;
    public boolean enabled;
    public kotlin.jvm.functions.Function0 session;
    public Object owner;
    public final CopyOnWriteArrayList listeners;

    public ConnectionState(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public ConnectionState(FragmentManager data) {
        // Starts disabled, so the dispatcher skips it until setEnabled(true) is called.
        this(false);
        this.type = 1;
        this.owner = data;
    }

    public ConnectionState(MainActivity mainActivity) {
        this(true);
        this.type = 0;
        this.owner = mainActivity;
    }

    /**
     * Type 0 (MainActivity): Back first leaves fullscreen video, then steps back in the page's
     * history, and closes the activity when there is neither. Type 1 pops the fragment back stack.
     */
    @Override
    public void handleOnBackPressed() {
        switch (type) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                BridgeWebView bridgeView = activity.webView;
                if (bridgeView != null && bridgeView.customView != null) {
                    // Leaves fullscreen video through a new chrome client wrapped around the same
                    // bridge view.
                    new CustomWebChromeClient(bridgeView).onHideCustomView();
                } else if (bridgeView != null && bridgeView.webView != null && bridgeView.webView.canGoBack()) {
                    bridgeView.webView.goBack();
                } else {
                    activity.finish();
                }
                break;
            }
            default:
                ((FragmentManager) owner).popBackStackImmediate();
                break;
        }
    }
}
