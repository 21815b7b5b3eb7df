package app.theme;

import app.ble.IntResources;
import app.device.model.BleSdkClient;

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
        this.enabled = BleSdkClient.getBoolean(context, 2130969033, false);
        this.marginSmall = IntResources.getInt(context, 2130969032, 0);
        this.marginLarge = IntResources.getInt(context, 2130969031, 0);
        this.radius = IntResources.getInt(context, 2130968884, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
