/*
 * Places EmojiTextHelper behind EmojiCompat.isConfigured. While EmojiCompat is not configured,
 * all-caps changes are ignored and filters are returned unchanged. setEnabled then only records
 * the flag and leaves the TextView as it is.
 */
package app.text.emoji;

import android.text.InputFilter;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import viewhelper.UpdateHelper;

public final class EmojiWidgetHelper extends UpdateHelper {
    public final EmojiTextHelper mTextHelper;

    public EmojiWidgetHelper(TextView textView) {
        this.mTextHelper = new EmojiTextHelper(textView);
    }

    public final void onAllCapsChanged(boolean allCaps) {
        boolean configured;
        if (EmojiCompat.isConfigured()) {
            configured = true;
        } else {
            configured = false;
        }

        if (configured) {
            EmojiTextHelper helper = this.mTextHelper;
            helper.onAllCapsChanged(allCaps);
        }
    }

    public final void setEnabled(boolean enabled) {
        EmojiTextHelper helper = this.mTextHelper;
        boolean configured;
        if (EmojiCompat.isConfigured()) {
            configured = true;
        } else {
            configured = false;
        }

        if (!configured) {
            // The flag is still stored, so calls made after EmojiCompat is configured use it.
            helper.mEnabled = enabled;
        } else {
            helper.setEnabled(enabled);
        }
    }

    public final InputFilter[] filterInputs(InputFilter[] filters) {
        EmojiTextHelper helper = this.mTextHelper;
        boolean configured;
        if (EmojiCompat.isConfigured()) {
            configured = true;
        } else {
            configured = false;
        }

        // Without a configured EmojiCompat, the same array comes back and no EmojiFilter is added
        // or removed.
        return !configured ? filters : helper.filterInputs(filters);
    }
}
