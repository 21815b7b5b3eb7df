package app.window;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

/**
 * Hides the soft keyboard of a view's window through the input method manager (androidx
 * SoftwareKeyboardControllerCompat before API 30).
 */
public class ViewHider {
    @Nullable
    public final View view;

    public ViewHider(@Nullable View view) {
        this.view = view;
    }

    public void hideIme() {
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
