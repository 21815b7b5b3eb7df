/*
 * Wraps another KeyListener. Delete and forward-delete presses are offered to
 * EmojiCompat.handleOnKeyDown first, and every other call is passed to the wrapped listener
 * unchanged.
 */
package app.text.emoji;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import keyhelper.MetaKeyHelper;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiKeyListener implements KeyListener {
    public final KeyListener mKeyListener;
    public final MetaKeyHelper mMetaKeyHelper;

    public EmojiKeyListener(KeyListener keyListener) {
        this.mMetaKeyHelper = new MetaKeyHelper(16);
        this.mKeyListener = keyListener;
    }

    public final void clearMetaKeyState(View view, Editable editable, int states) {
        this.mKeyListener.clearMetaKeyState(view, editable, states);
    }

    public final int getInputType() {
        return this.mKeyListener.getInputType();
    }

    public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event) {
        boolean handled;
        // 67: KEYCODE_DEL, 112: KEYCODE_FORWARD_DEL
        if (keyCode == 67) {
            // Both delete keys go through the same EmojiCompat call, which can remove an emoji
            // span as a whole.
            handled = EmojiCompat.handleOnKeyDown(editable, keyCode, event);
        } else if (keyCode == 112) {
            handled = EmojiCompat.handleOnKeyDown(editable, keyCode, event);
        } else {
            handled = false;
        }
        if (handled) {
            // After EmojiCompat handles the key, the meta state (such as shift) is advanced as for
            // a normal keypress, since the wrapped listener is not called.
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }

        // The wrapped listener sees the key only when EmojiCompat did not handle it.
        return handled || this.mKeyListener.onKeyDown(view, editable, keyCode, event);
    }

    public final boolean onKeyOther(View view, Editable editable, KeyEvent event) {
        return this.mKeyListener.onKeyOther(view, editable, event);
    }

    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
        return this.mKeyListener.onKeyUp(view, editable, keyCode, event);
    }
}
