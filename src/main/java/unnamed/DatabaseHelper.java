/*
 * Creates the three tables on first open. Each table has an autoincrement id. Timestamps are
 * stored as TEXT, and flags such as is_cache, is_featured, is_free and is_offline are stored as
 * INTEGER with a default of 0.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database behind BusinessCardContentProvider: the sample table, the sync-status
 * (catalog) table and the re-edit table of saved designs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "business_card.db";
    /**
     * Raising this number makes onUpgrade run on existing installs.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_SAMPLE = "sample_json";
    public static final String TABLE_SYNC_STATUS = "sync_status";
    public static final String TABLE_RE_EDIT = "re_edit_json";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SAMPLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json_id INTEGER,"
                + " catalog_id INTEGER, catalog_name TEXT, sample_image TEXT, is_cache INTEGER DEFAULT 0,"
                + " is_featured INTEGER DEFAULT 0, is_free INTEGER DEFAULT 0, json_data TEXT, updated_time TEXT, created_time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SYNC_STATUS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sync_catalog_id INTEGER,"
                + " sync_catalog_name TEXT, last_sync_time TEXT, offline_json TEXT, is_offline INTEGER DEFAULT 0, created_at TEXT, updated_time TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RE_EDIT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json_data TEXT,"
                + " created_at TEXT, updated_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all three tables and recreates them empty, so stored samples, sync
        // state and saved designs are all lost. IF EXISTS stops the drop from failing when a table
        // is missing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAMPLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYNC_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RE_EDIT);
        onCreate(db);
    }
}
