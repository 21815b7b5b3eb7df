/*
 * Hides the soft keyboard for a view through the view's WindowInsetsController when one exists,
 * and otherwise defers to ViewHider's own hideIme.
 */
package app.window;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImeHider extends ViewHider {
    public View view;

    public ImeHider(@NonNull View view) {
        super(view);
        this.view = view;
    }

    @Override // app.window.ViewHider
    public final void hideIme() {
        View view = this.view;
        WindowInsetsController windowInsetsController = view != null ? view.getWindowInsetsController() : null;
        if (windowInsetsController != null) {
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            // The listener receives the flag that the fallback check below reads.
            InsetsChangeListener insetsChangeListener = new InsetsChangeListener(atomicBoolean);
            windowInsetsController.addOnControllableInsetsChangedListener(insetsChangeListener);
            // Fall back to the input method manager when the listener did not set the flag
            if (!atomicBoolean.get() && view != null) {
                ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The listener is removed before the keyboard is hidden, so it stays attached only for
            // the check above.
            windowInsetsController.removeOnControllableInsetsChangedListener(insetsChangeListener);
            windowInsetsController.hide(WindowInsets.Type.ime());
            return;
        }
        // This path is taken when the view is null or has no insets controller.
        super.hideIme();
    }
}
