/*
 * Opens one shared Database when the class is first used, placing it in the directory the context
 * reports for the configured name and publishing it in the static field only after open() returns.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public abstract class DatabaseHolder {
    public static final Database database;

    static {
        // Database.appContext must already be set here; a null context fails the initializer, and
        // the class cannot be used afterwards.
        Context context = Database.appContext;
        String parent = context.getDatabasePath(DatabaseConfig.databaseName).getParent();
        String str = parent + File.separator;
        String str2 = DatabaseConfig.databaseName;
        DatabaseOptions options = new DatabaseOptions(context);
        options.directory = str;
        TextUtils.isEmpty(str2);
        Database db = new Database(options, str2, null, 2);
        db.open();
        database = db;
    }
}
