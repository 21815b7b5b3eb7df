package app.chip;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearanceFontCallback;
import app.text.TextLayoutHelper;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

/**
 * Font callback shared by two targets: kind 0 refreshes a {@link Chip}, any other kind marks a
 * {@link TextLayoutHelper} dirty and refreshes its drawable.
 */
public final class ChipFontCallback extends TextAppearanceFontCallback {
    public final int kind;
    public final Object target;

    public ChipFontCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFontRetrievalFailed(int reasonCode) {
        // Kind 0 does nothing on failure; other kinds still mark the width dirty and redraw.
        switch (kind) {
            case 0:
                break;
            default:
                TextLayoutHelper fontTextPaint = (TextLayoutHelper) target;
                // The flag is set before notifying so the observer recomputing its size sees it.
                fontTextPaint.widthDirty = true;
                // get() may return null; then only the flag changes.
                TextDrawableHelper.TextDrawableDelegate observer = fontTextPaint.delegateRef.get();
                if (observer != null) {
                    observer.onTextSizeChange();
                }
                break;
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (kind) {
            case 0:
                Chip chip = (Chip) target;
                // Text is set again so it is laid out with the new typeface (a Chip draws its text
                // itself; its drawable never does).
                chip.setText(chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // Synchronous results are skipped; only a font arriving later triggers the dirty
                // flag and redraw.
                if (!fontResolvedSynchronously) {
                    TextLayoutHelper fontTextPaint = (TextLayoutHelper) target;
                    fontTextPaint.widthDirty = true;
                    TextDrawableHelper.TextDrawableDelegate observer = fontTextPaint.delegateRef.get();
                    if (observer != null) {
                        observer.onTextSizeChange();
                    }
                }
                break;
        }
    }
}
