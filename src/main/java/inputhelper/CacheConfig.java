package inputhelper;

import android.text.Editable;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiCompat;

/**
 * The delete helper of app.text.emoji.EmojiInputConnection (emoji2's EmojiCompatDeleteHelper,
 * which is not public): deletes a whole emoji when a deletion touches it.
 */
public final class CacheConfig {
    public final int kind;

    public CacheConfig(int kind) {
        this.kind = kind;
    }

    /** Returns true when EmojiCompat deleted an emoji, so the caller must not delete again. */
    public static boolean handleDeleteSurroundingText(InputConnection inputConnection, Editable editable,
            int beforeLength, int afterLength, boolean inCodePoints) {
        return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength,
                inCodePoints);
    }
}
