package app.text.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Replaces the emoji in text typed into a TextView with emoji spans once EmojiCompat has loaded
 * (emoji2's EmojiInputFilter, which is not public).
 */
public final class EmojiFilter implements InputFilter {
    public final TextView mTextView;

    public EmojiFilter(TextView textView) {
        this.mTextView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (mTextView.isInEditMode() || source == null || !EmojiCompat.isConfigured()
                || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return source;
        }
        // The view's whole text set again is not processed twice.
        if (end == 0 && start == 0 && dest.length() == 0 && source == mTextView.getText()) {
            return source;
        }
        CharSequence text = start == 0 && end == source.length() ? source : source.subSequence(start, end);
        return EmojiCompat.get().process(text, 0, text.length());
    }
}
