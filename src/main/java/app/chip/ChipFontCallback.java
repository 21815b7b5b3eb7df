package app.chip;

import app.font.FontCallback;
import app.text.ObserverHub;
import app.text.TextLayoutHelper;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

/**
 * Font callback shared by two targets: kind 0 refreshes a {@link Chip}, any other kind marks a
 * {@link TextLayoutHelper} dirty and refreshes its drawable.
 */
public final class ChipFontCallback extends FontCallback {
    public final int kind;
    public final Object target;

    public ChipFontCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFontFailed(int reasonCode) {
        // Kind 0 does nothing on failure; other kinds still mark the width dirty and redraw.
        switch (kind) {
            case 0:
                break;
            default:
                TextLayoutHelper fontTextPaint = (TextLayoutHelper) target;
                // The flag is set before notifying so the observer recomputing its size sees it.
                fontTextPaint.widthDirty = true;
                // get() may return null; then only the flag changes.
                ObserverHub observer = (ObserverHub) fontTextPaint.delegateRef.get();
                if (observer != null) {
                    HttpRequest drawable = (HttpRequest) observer;
                    drawable.onSizeChange();
                    drawable.invalidateSelf();
                }
                break;
        }
    }

    @Override
    public final void onFontLoaded(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (kind) {
            case 0:
                Chip chip = (Chip) target;
                // Text is set again so it is laid out with the new typeface, taken from chip.l
                // while chip.l.shouldDrawText holds.
                chip.setText(chip.l.shouldDrawText ? chip.l.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // Synchronous results are skipped; only a font arriving later triggers the dirty
                // flag and redraw.
                if (!fontResolvedSynchronously) {
                    TextLayoutHelper fontTextPaint = (TextLayoutHelper) target;
                    fontTextPaint.widthDirty = true;
                    ObserverHub observer = (ObserverHub) fontTextPaint.delegateRef.get();
                    if (observer != null) {
                        HttpRequest drawable = (HttpRequest) observer;
                        drawable.onSizeChange();
                        drawable.invalidateSelf();
                    }
                }
                break;
        }
    }
}
