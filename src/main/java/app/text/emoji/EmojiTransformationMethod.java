/*
 * Chains a wrapped TransformationMethod with EmojiCompat. The wrapped method runs first, then the
 * result is turned into emoji spans when EmojiCompat is ready. Focus changes go only to the
 * wrapped method.
 */
package app.text.emoji;

import android.graphics.Rect;
import android.view.View;
import android.text.method.TransformationMethod;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a TextView's transformation and shows emoji as spans once EmojiCompat has loaded (emoji2's
 * EmojiTransformationMethod, which is not public).
 */
public final class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod mTransformationMethod;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.mTransformationMethod = transformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // In the layout editor preview the source comes back untouched, skipping both the wrapped
        // method and EmojiCompat.
        if (view.isInEditMode()) {
            return source;
        }
        if (mTransformationMethod != null) {
            // EmojiCompat sees the wrapped method's output, not the raw text.
            source = mTransformationMethod.getTransformation(source, view);
        }
        // EmojiCompat.get() throws when EmojiCompat is not configured, so isConfigured is checked
        // first. Until loading succeeds, text passes through unchanged.
        if (source != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
            Rect previouslyFocusedRect) {
        // Without a wrapped method, focus changes do nothing.
        if (mTransformationMethod != null) {
            mTransformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
