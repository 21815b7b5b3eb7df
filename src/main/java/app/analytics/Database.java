package app.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics SDK's SQLite store. appContext must be set before DatabaseHolder is first used.
 * No table of the store is named anywhere in this tree, so creating and upgrading add none.
 */
public final class Database extends SQLiteOpenHelper {
    public static Context appContext;
    public SQLiteDatabase db;

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Opens (creating if needed) the store for reading and writing and keeps it in db. */
    public SQLiteDatabase open() {
        db = getWritableDatabase();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // No tables: see the class comment.
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // No tables to migrate: see the class comment.
    }
}
