package app.window;

/**
 * The base of the bar controllers (androidx WindowInsetsControllerCompat's implementation per API
 * level, which the library does not make public): the calls a window's bar style is set with.
 */
public abstract class InsetsControllerImpl {
    /** Bars hidden by the app show again on a swipe and hide by themselves after a while. */
    public abstract void enableImmersiveMode();

    public abstract void hideSystemBars();

    public abstract void setNavigationBarLight(boolean navigationBarLight);

    public abstract void setStatusBarLight(boolean statusBarLight);
}
