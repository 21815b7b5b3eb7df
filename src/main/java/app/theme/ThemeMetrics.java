/*
 * Reads Material elevation-overlay settings, surface color and screen density from a Context's
 * theme once, at construction; missing attributes fall back to false or color 0.
 */
package app.theme;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;

public final class ThemeMetrics {
    /**
     * Math.round of 5.1000000000000005 gives 5, computed once when the class loads.
     */
    public static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005d);
    public final float density;
    public final boolean elevationOverlayEnabled;
    public final int elevationOverlayAccentColor;
    public final int elevationOverlayColor;
    public final int colorSurface;

    public ThemeMetrics(Context context) {
        this.elevationOverlayEnabled = MaterialAttributes.resolveBoolean(context, com.calrovo.gallabex.R.attr.elevationOverlayEnabled, false);
        this.elevationOverlayColor = MaterialColors.getColor(context, com.calrovo.gallabex.R.attr.elevationOverlayColor, 0);
        this.elevationOverlayAccentColor = MaterialColors.getColor(context, com.calrovo.gallabex.R.attr.elevationOverlayAccentColor, 0);
        this.colorSurface = MaterialColors.getColor(context, com.calrovo.gallabex.R.attr.colorSurface, 0);
        // Density is the display's scale factor, for example 2.0 where one dp spans two pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
