package app.analytics;

/**
 * The analytics store's file name.
 */
public final class DatabaseConfig {
    public static String databaseName = "analytics.db";

    private DatabaseConfig() {
    }
}
