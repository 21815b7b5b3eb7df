package app.text;

import com.google.android.material.internal.TextDrawableHelper;

import java.lang.ref.WeakReference;

/**
 * The text-measuring state of a drawable (material's TextDrawableHelper keeps it private): whether
 * the text width must be measured again, and the drawable to tell when the text size changes.
 */
public final class TextLayoutHelper {
    public boolean widthDirty = true;
    public final WeakReference<TextDrawableHelper.TextDrawableDelegate> delegateRef;

    public TextLayoutHelper(TextDrawableHelper.TextDrawableDelegate delegate) {
        this.delegateRef = new WeakReference<>(delegate);
    }
}
