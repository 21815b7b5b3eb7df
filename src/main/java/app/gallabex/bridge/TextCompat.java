/*
 * Static helpers for building PrecomputedText parameters and setting a window's display-cutout
 * mode; both APIs need Android API 28 or later.
 */
package app.gallabex.bridge;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract class TextCompat {
    public static PrecomputedText.Params.Builder createTextParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildTextParams(PrecomputedText.Params.Builder builder) {
        // The built Params object is discarded; only the build call itself runs.
        builder.build();
    }

    public static void setShortEdgeCutoutMode(WindowManager.LayoutParams attributes) {
        // SHORT_EDGES lets the window content extend into the cutout area along the screen's short
        // edges.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
