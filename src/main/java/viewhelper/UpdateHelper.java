package viewhelper;

import android.text.InputFilter;

/**
 * The base of the emoji text view helpers (emoji2's EmojiTextViewHelper.HelperInternal, which is
 * not public): by default it changes nothing.
 */
public class UpdateHelper {
    public void onAllCapsChanged(boolean allCaps) {
    }

    public void setEnabled(boolean enabled) {
    }

    public InputFilter[] filterInputs(InputFilter[] filters) {
        return filters;
    }
}
