package app.theme;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;

public final class ThemeMetrics {
    /**
     * Math.round(5.1000000000000005) yields 5, so the tiny excess over 5.1 makes no difference.
     */
    public static final int DEFAULT_CORNER_RADIUS = (int) Math.round(5.1000000000000005d);
    public final float density;
    public final boolean enabled;
    public final int marginLarge;
    public final int marginSmall;
    public final int radius;

    /**
     * Values are read once at construction, with false or 0 as fallbacks. Later theme or display
     * changes need a new instance.
     */
    public ThemeMetrics(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, com.calrovo.gallabex.R.attr.elevationOverlayEnabled, false);
        this.marginSmall = MaterialColors.getColor(context, com.calrovo.gallabex.R.attr.elevationOverlayColor, 0);
        this.marginLarge = MaterialColors.getColor(context, com.calrovo.gallabex.R.attr.elevationOverlayAccentColor, 0);
        this.radius = MaterialColors.getColor(context, com.calrovo.gallabex.R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
