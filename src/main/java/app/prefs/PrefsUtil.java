package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics SDK's private preferences; null without a Context.
 */
public final class PrefsUtil {
    public static final String NAME = "analytics_general_config";

    private PrefsUtil() {
    }

    public static SharedPreferences get(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
