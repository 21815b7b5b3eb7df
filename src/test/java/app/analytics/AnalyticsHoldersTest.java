/*
 * Checks under Robolectric that CacheHolder takes its domain from the SDK preference cache_domain.
 * It also checks that DatabaseHolder opens a database at the app's database path for
 * DatabaseConfig.databaseName.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.context.AppHolder;
import app.prefs.PrefsUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's lazy holders: the cache domain from the SDK's preferences, and the opened store. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHoldersTest {

    @Test
    public void holdersReadPreferencesAndOpenTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before CacheHolder.cache is read
        // below.
        PrefsUtil.get(context).edit().putString("cache_domain", "cache.example").commit();
        AppHolder.instance = new AppHolder(context);
        assertEquals("cache.example", CacheHolder.cache.domain);

        Database.appContext = context;
        Database db = DatabaseHolder.database;
        assertTrue(db.db.isOpen());
        assertEquals(context.getDatabasePath(DatabaseConfig.databaseName).getPath(), db.db.getPath());
    }
}
