package app.compat;

import android.view.View;

import app.cache.ResourceCacheManager;

/**
 * Small posted jobs. Kind 5 trims the resource cache after a file was stored; kind 8 ends the
 * offline view's fade-out by taking the view out of the layout.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                ((ResourceCacheManager) this.target).trim();
                break;
            default:
                ((View) this.target).setVisibility(View.GONE);
                break;
        }
    }
}
