/*
 * Creates one shared CacheConfig, with argument 12, the first time the class is used.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import app.config.CacheConfig;
import app.context.AppHolder;
import app.prefs.PrefsUtil;

public abstract class CacheHolder {

    public static final CacheConfig cache;

    static {
        CacheConfig c = new CacheConfig(12);
        // AppHolder.instance must already be set here, because a null instance makes class loading
        // fail.
        SharedPreferences prefs = PrefsUtil.get(AppHolder.instance.context);
        // When no preferences object is returned, the domain stays as CacheConfig leaves it.
        // Otherwise a missing "cache_domain" entry gives the empty string.
        if (prefs != null)
            c.domain = prefs.getString("cache_domain", "");
        cache = c;
    }
}
