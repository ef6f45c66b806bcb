/*
 * Three SQLite tables are served under one authority. Every operation first turns the URI into a
 * table name through the static MATCHER, then runs the matching SQLiteDatabase call on
 * DatabaseHelper's database. The helper is created in onCreate, so every other method relies on
 * onCreate having run first. Only whole-table paths are registered; a URI with a row id appended
 * does not match and makes table() throw.
 */
package com.core.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.DatabaseHelper;

/**
 * The app's local store: stored samples (CONTENT_URI_SAMPLE), the catalogs and their sync state
 * (CONTENT_URI_SYNC_STATUS) and the saved designs (RE_EDIT_JSON_URI), each a table of DatabaseHelper.
 */
public class BusinessCardContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.nra.biodatamaker.provider";

    public static final Uri CONTENT_URI_SAMPLE = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_SAMPLE);
    public static final Uri CONTENT_URI_SYNC_STATUS = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_SYNC_STATUS);
    public static final Uri RE_EDIT_JSON_URI = Uri.parse("content://" + AUTHORITY + "/" + DatabaseHelper.TABLE_RE_EDIT);

    /**
     * Match codes returned by MATCHER; each maps to exactly one table in table().
     */
    private static final int SAMPLE = 1;
    private static final int SYNC_STATUS = 2;
    private static final int RE_EDIT = 3;

    /**
     * With NO_MATCH as the root code, an unregistered URI yields -1, which falls to table()'s
     * default branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, DatabaseHelper.TABLE_SAMPLE, SAMPLE);
        MATCHER.addURI(AUTHORITY, DatabaseHelper.TABLE_SYNC_STATUS, SYNC_STATUS);
        MATCHER.addURI(AUTHORITY, DatabaseHelper.TABLE_RE_EDIT, RE_EDIT);
    }

    /**
     * Null until onCreate runs; query, insert, update and delete dereference it without a check.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case SAMPLE:
                return DatabaseHelper.TABLE_SAMPLE;
            case SYNC_STATUS:
                return DatabaseHelper.TABLE_SYNC_STATUS;
            case RE_EDIT:
                return DatabaseHelper.TABLE_RE_EDIT;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No groupBy or having; selection and its arguments pass through unchanged, so callers own
        // the WHERE clause.
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // getContext() can be null; the cursor is then returned without being registered for
        // change notification.
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every table is reported as a directory type, e.g.
        // vnd.android.cursor.dir/<AUTHORITY>.<table>; there is no item type because row URIs are
        // not matched.
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insertOrThrow raises SQLException on a failed insert instead of returning -1, so the
        // returned URI always carries a real row id.
        long id = db.insertOrThrow(table(uri), null, values);
        // The returned URI (the table URI plus /id) cannot be passed back into these methods,
        // since table() knows only the bare table paths.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every row of the table; the count of removed rows is returned.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
