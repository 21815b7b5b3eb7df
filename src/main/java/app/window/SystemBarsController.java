/*
 * Controls system bar appearance and immersive behavior for a window. It keeps one
 * WindowInsetsController: the window's if a window is given, otherwise the one from the hider's
 * view. When a window exists, the light-bar setters and enableImmersiveMode also change the decor
 * view's systemUiVisibility flags, and the light-bar setters update the controller's appearance as
 * well.
 */
package app.window;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;

import app.insets.ControllerUtil;

public class SystemBarsController extends InsetsControllerImpl {

    public final WindowInsetsController insetsController;
    public final Window window;

    public SystemBarsController(Window window, @NonNull ViewHider imeHider) {
        super();
        // Without a window, the insets controller is the one of the IME hider's view.
        View view = imeHider.view;
        this.insetsController = window != null ? window.getInsetsController() : view != null ? view.getWindowInsetsController() : null;
        this.window = window;
    }

    @Override
    public void enableImmersiveMode() {
        Window window = this.window;
        if (window != null) {
            // Remember the requested behavior on the decor view and switch to the sticky immersive flags
            window.getDecorView().setTag(356039078, 2);
            // The flag is cleared before the sticky flag is added, so afterwards only the sticky
            // variant is set.
            clearSystemUiFlags(2048);
            addSystemUiFlags(4096);
            return;
        }
        // Without a window, no decor view exists, so the behavior is set through the insets
        // controller alone.
        ControllerUtil.applyImmersiveBehavior(this.insetsController);
    }

    @Override
    public final void hideSystemBars() {
        this.insetsController.hide(519);
    }

    public final void addSystemUiFlags(int systemUiFlags) {
        View decorView = this.window.getDecorView();
        // OR-ing keeps every flag already set on the decor view.
        decorView.setSystemUiVisibility(systemUiFlags | decorView.getSystemUiVisibility());
    }

    public final void clearSystemUiFlags(int systemUiFlags) {
        View decorView = this.window.getDecorView();
        // Only the given bits are cleared; clearing 2048 from 6144 leaves 4096.
        decorView.setSystemUiVisibility((~systemUiFlags) & decorView.getSystemUiVisibility());
    }

    @Override
    public final void setNavigationBarLight(boolean navigationBarLight) {
        Window window = this.window;
        if (navigationBarLight) {
            if (window != null) {
                // The decor-view flag is set only when a window exists, but the controller's
                // appearance is updated in both cases.
                addSystemUiFlags(16);
            }
            SystemBarsHelper.setLightNavigationBars(this.insetsController);
        } else {
            if (window != null) {
                clearSystemUiFlags(16);
            }
            SystemBarsHelper.clearLightNavigationBars(this.insetsController);
        }
    }

    @Override
    public final void setStatusBarLight(boolean statusBarLight) {
        Window window = this.window;
        if (statusBarLight) {
            if (window != null) {
                addSystemUiFlags(8192);
            }
            SystemBarsHelper.setLightStatusBars(this.insetsController);
        } else {
            if (window != null) {
                clearSystemUiFlags(8192);
            }
            SystemBarsHelper.clearLightStatusBars(this.insetsController);
        }
    }
}
