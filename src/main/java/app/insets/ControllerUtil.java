package app.insets;

import android.view.WindowInsetsController;

/** API-30 calls on a window's insets controller. */
public abstract class ControllerUtil {
    /** 2 is BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE: hidden bars come back on a swipe, for a while. */
    public static void applyImmersiveBehavior(WindowInsetsController insetsController) {
        insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
