/*
 * Wraps an editor's InputConnection so that deletions first go through
 * CacheConfig.handleDeleteSurroundingText, and reach the wrapped connection only when that returns
 * false. When EmojiCompat is configured and its load state is 1, the constructor writes the
 * metadata version and a false replaceAll flag into the EditorInfo extras the IME reads.
 */
package app.text.emoji;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.nio.ByteBuffer;

import androidx.emoji2.text.EmojiCompat;
import inputhelper.CacheConfig;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText mEditText;
    public final CacheConfig mDeleteHelper;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // false makes the wrapper immutable: setTarget cannot swap the wrapped connection.
        super(inputConnection, false);
        this.mDeleteHelper = new CacheConfig(15);
        this.mEditText = editText;
        if (EmojiCompat.isConfigured()) {
            EmojiCompat compat = EmojiCompat.get();
            if (compat.getLoadState() == 1) {
                BaseBundle extras;
                if (editorInfo != null) {
                    // Creates the bundle first, so the put calls below always have extras to write
                    // to.
                    if (editorInfo.extras == null) {
                        editorInfo.extras = new Bundle();
                    }

                    extras = editorInfo.extras;
                    // EmojiCompat keeps its metadata private: updateEditorInfo puts its version
                    // (0 when none is stored) into the extras.
                    compat.updateEditorInfo(editorInfo);
                    int version = extras.getInt("android.support.text.emoji.emojiCompat_metadataVersion");

                    // The version read back is written again under the same key.
                    extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion", version);
                    editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
                }
            }
        }

    }

    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editable = this.mEditText.getEditableText();
        // The wrapped connection is called only when the helper reports the deletion as not
        // handled. The final argument is false here for character lengths and true in the
        // code-point variant.
        return CacheConfig.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editable = this.mEditText.getEditableText();
        return CacheConfig.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
