/*
 * Points a Context's database files at a chosen folder, so SQLiteOpenHelper-based stores built on
 * it open there. When directory is null, the default location is used.
 */
package app.analytics;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A Context whose databases live in {@code directory} (a path ending with a separator) rather
 * than the app's default database folder.
 */
public final class DatabaseOptions extends ContextWrapper {
    public String directory;

    public DatabaseOptions(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The name is appended with no separator, so "/data/store/" and "a.db" give
        // "/data/store/a.db".
        return directory == null ? super.getDatabasePath(name) : new File(directory + name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Delegates with no error handler, so both overloads share the folder logic below.
        return openOrCreateDatabase(name, mode, factory, null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        File file = getDatabasePath(name);
        // Creates any missing parent folders before SQLite opens the file. The mode argument is
        // not used.
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file.getPath(), factory, errorHandler);
    }
}
