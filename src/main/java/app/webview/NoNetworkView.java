/*
 * Overlay shown when there is no network, holding a pulsing icon and a retry hook that
 * ClickHandler type 1 invokes. Hiding cancels any running pulse, resets the icon to full opacity
 * and fades the overlay out over 250 ms before its end action runs.
 */
package app.webview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.compat.DispatchRunnable;

import webview.ObserverHub;

import com.calrovo.gallabex.MainActivity;

public final class NoNetworkView extends FrameLayout {
    public ObjectAnimator pulseAnimator;
    public ImageView iconView;
    public ObserverHub retryCallback;

    /**
     * Converts dp to pixels with the display density and rounds; for example 24 dp at density 2.75
     * gives 66 px.
     */
    public static int dpToPx(MainActivity mainActivity, int i) {
        return Math.round(i * mainActivity.getResources().getDisplayMetrics().density);
    }

    public final void hide() {
        // Already GONE, so there is no fade to start and nothing is logged.
        if (getVisibility() == 8) {
            return;
        }
        if (this.pulseAnimator != null && this.pulseAnimator.isRunning()) {
            this.pulseAnimator.cancel();
            // Pulse is cancelled mid-cycle, so the icon alpha is put back to 1 rather than left at
            // whatever value it stopped on.
            this.iconView.setAlpha(1.0f);
        }
        animate().alpha(0.0f).setDuration(250L).withEndAction(new DispatchRunnable(8, this)).start();
        Log.d("NoNetworkView", "hide");
    }

    public final void setRetryCallback(ObserverHub observerHub) {
        this.retryCallback = observerHub;
    }

    public NoNetworkView(Context context) {
        super(context);
    }
}
