/*
 * Variant of SystemBarsController that always sets immersive behavior through the insets
 * controller, even when a window exists.
 */
package app.window;

import android.view.Window;

import androidx.annotation.NonNull;

import app.insets.ControllerUtil;

public final class ImmersiveController extends SystemBarsController {
    public ImmersiveController(Window window, @NonNull ViewHider imeHider) {
        super(window, imeHider);
    }

    @Override // app.window.SystemBarsController
    public final void enableImmersiveMode() {
        ControllerUtil.applyImmersiveBehavior(this.insetsController);
    }
}
