/*
 * Holds the values that shape text layout: a paint, a platform direction heuristic, a break
 * strategy and a hyphenation frequency, taken either as separate arguments or from a
 * PrecomputedText.Params. equals compares the two ints first, then a set of paint attributes, then
 * the direction heuristic, and hashCode hashes most of the same values. toString prints these
 * values for debugging.
 */
package text.layout;

import android.graphics.Paint;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import app.gallabex.bridge.TextCompat;

import java.util.Objects;

/**
 * A class holds metrics affecting for text layout computation.
 */
public final class TextLayoutParams {

    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    /**
     * Creates parameters from the given TextPaint, TextDirectionHeuristic,
     * break strategy and hyphenation frequency.
     *
     * @param textPaint the TextPaint used for the text.
     * @param textDirection the TextDirectionHeuristic to be used for
     *                      the text.
     * @param breakStrategy the way to break horizontal text.
     * @param hyphenationFrequency the frequency of automatic hyphens
     */
    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirection,
                           int breakStrategy, int hyphenationFrequency) {
        // Runs only on API 29 and above; below that level the values are just stored.
        if (Build.VERSION.SDK_INT >= 29) {
            // Builds platform params from the same values; the result is not kept.
            TextCompat.buildTextParams(TextCompat.createTextParamsBuilder(textPaint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDirection));
        }
        // Fields keep the caller's references; the paint is not copied, so changing it later
        // changes the results of equals and hashCode.
        this.textPaint = textPaint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    /**
     * Copies the four values out of existing platform params, with no SDK check or rebuild.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public boolean equals(Object other) {
        // The same instance is equal to itself without reading the paint.
        if (other == this) {
            return true;
        } else if (other instanceof TextLayoutParams) {
            TextLayoutParams o = (TextLayoutParams) other;

            // The int fields are compared before any paint getter is called.
            if (this.breakStrategy != o.breakStrategy) {
                return false;
            }
            if (this.hyphenationFrequency != o.hyphenationFrequency) {
                return false;
            }

            final Paint paint = textPaint;
            final Paint otherPaint = o.textPaint;

            // Float attributes use exact comparison with no tolerance; TextUtils.equals treats two
            // null feature settings as equal.
            if (paint.getTextSize() != otherPaint.getTextSize() ||
                    paint.getTextScaleX() != otherPaint.getTextScaleX() ||
                    paint.getTextSkewX() != otherPaint.getTextSkewX() ||
                    paint.getLetterSpacing() != otherPaint.getLetterSpacing() ||
                    !TextUtils.equals(paint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings())) {
                return false;
            }

            // getFlags covers the paint's bit flags such as antialiasing, so any flag difference
            // makes the params unequal.
            if (paint.getFlags() != otherPaint.getFlags() || paint.isElegantTextHeight() != otherPaint.isElegantTextHeight()) {
                return false;
            }

            // Locale lists are compared by content with equals.
            if (!paint.getTextLocales().equals(otherPaint.getTextLocales())) {
                return false;
            }

            // A null typeface equals only another null typeface.
            if (paint.getTypeface() == null) {
                if (otherPaint.getTypeface() != null) {
                    return false;
                }
            } else if (!paint.getTypeface().equals(otherPaint.getTypeface())) {
                return false;
            }

            // Direction is compared by reference, so two distinct heuristic objects count as
            // different even if they behave alike.
            return this.textDirection == o.textDirection;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The paint must be non-null, as in equals, since its getters are called directly.
        final Paint paint = this.textPaint;
        // Hashes every value that equals compares except the font feature settings.
        return Objects.hash(paint.getTextSize(), paint.getTextScaleX(), paint.getTextSkewX(),
                paint.getLetterSpacing(), paint.getFlags(), paint.getTextLocales(), paint.getTypeface(),
                paint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency
        );
    }

    @Override
    public String toString() {
        final Paint paint = this.textPaint;
        // Debug text only. It also lists variation settings, which equals does not check.
        return "{" +("textSize=" + paint.getTextSize())
                +(", textScaleX=" + paint.getTextScaleX())
                +(", textSkewX=" + paint.getTextSkewX())
                +(", letterSpacing=" + paint.getLetterSpacing())
                +(", elegantTextHeight=" + paint.isElegantTextHeight())
                +(", textLocale=" + paint.getTextLocales())
                +(", typeface=" + paint.getTypeface())
                +(", variationSettings=" + paint.getFontVariationSettings())
                +(", textDir=" + textDirection)
                +(", breakStrategy=" + breakStrategy)
                +(", hyphenationFrequency=" + hyphenationFrequency)
                +"}";
    }
}
