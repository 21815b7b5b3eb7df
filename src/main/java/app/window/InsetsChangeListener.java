/*
 * Mirrors, into a shared AtomicBoolean, whether the window's IME insets can be controlled, so
 * other code can read it at any time.
 */
package app.window;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

/** Records in its flag whether the IME insets are controllable right now. */
public final class InsetsChangeListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final AtomicBoolean imeControllable;

    public InsetsChangeListener(AtomicBoolean imeControllable) {
        this.imeControllable = imeControllable;
    }

    @Override
    public void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
        // Only the ime bit of the type mask is tested; other inset types have no effect on the
        // flag.
        imeControllable.set((typeMask & WindowInsets.Type.ime()) != 0);
    }
}
