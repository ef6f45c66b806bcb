/*
 * Exposes one SQLite table, tbl_ob_ads_master, through Android's ContentProvider interface.
 * onCreate initializes the shared database helper, builds the URI matcher and publishes the base
 * and table content URIs in static fields. Each query, insert, delete and update call matches the
 * incoming URI, accepts only the ADVERTISE type and runs against the helper's writable database.
 * The three write operations also notify content observers; any other URI type makes the call
 * throw.
 */
package com.talrono.obinhouseads.core.database.providers;

import com.nra.biodatamaker.R;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import unnamed.AdsDatabaseHelper;
import unnamed.AdsUriBuilder;
import unnamed.AdsUriType;
import unnamed.AdsUriMatcher;

/**
 * This class is responsible to complete CRUD operation for DB.
 */
public class ObAdsContentProvider extends ContentProvider {

    private String tag = ObAdsContentProvider.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and is only set once onCreate has run.
     */
    private static Context appContext;
    private AdsDatabaseHelper dbHelper;
    private AdsUriMatcher uriMatcher;

    /**
     * Both URIs stay null until onCreate runs, so callers reading them before the provider is
     * created get null.
     */
    public static Uri baseContentUri;
    public static Uri adsContentUri;


    @Override
    public boolean onCreate() {
        Log.e(tag, "onCreate()");
        appContext = getContext();

        // init must run before getInstance, because getInstance returns the helper that init set
        // up.
        AdsDatabaseHelper.init(appContext);
        dbHelper = AdsDatabaseHelper.getInstance();
        uriMatcher = new AdsUriMatcher(appContext);
        baseContentUri = Uri.parse("content://" + appContext.getString(R.string.app_content_provider) + "." + appContext.getString(R.string.ob_ads_content_provider));
        Log.i(tag, "BASE_CONTENT_URI: " + baseContentUri);
        // insert appends new row ids to this URI, so it must be built before any insert.
        adsContentUri = AdsUriBuilder.build(appContext, "tbl_ob_ads_master");
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each call fetches the database from the singleton rather than from the dbHelper field.
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        AdsUriType type = uriMatcher.match(uri);
        switch (type) {
            case ADVERTISE:
                // ADVERTISE is the only type mapped to a table; every other match falls through to
                // the exception.
                queryBuilder.setTables("tbl_ob_ads_master");
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Grouping and having are passed as null, so results are never grouped.
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        AdsUriType type = uriMatcher.match(uri);
        // The MIME type comes straight from the matched type's contentType, with no default case.
        return type.contentType;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues value) {
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();

        AdsUriType type = uriMatcher.match(uri);
        switch (type) {
            case ADVERTISE:
                // The empty string is the null-column hack; SQLiteDatabase.insert returns -1 if
                // the row could not be written.
                long id = db.insert("tbl_ob_ads_master", "", value);
                // Both a -1 failure and a zero id end in a null return with no notification; for
                // id 7 the result is adsContentUri followed by /7.
                if (id > 0) {
                    Uri _uri = ContentUris.withAppendedId(adsContentUri, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    Log.i(tag, "DATA INSERTED SUCCESSFULL");
                    return _uri;
                }
                return null;
            default:
                // Unmatched URIs raise SQLException here, unlike the IllegalArgumentException used
                // by the other operations.
                throw new SQLException("Failed to add a record into " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();

        int rowsDeleted = 0;
        AdsUriType type = uriMatcher.match(uri);
        switch (type) {
            case ADVERTISE:
                // A null selection deletes every row in the table.
                rowsDeleted = db.delete("tbl_ob_ads_master", selection, selectionArgs);
                // Observers are notified on the request URI even when no rows were removed.
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsDeleted;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues value, String selection, String[] selectionArgs) {
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();
        int rowsUpdated = 0;

        AdsUriType type = uriMatcher.match(uri);
        switch (type) {
            case ADVERTISE:
                rowsUpdated = db.update("tbl_ob_ads_master", value, selection, selectionArgs);
                // This notification is also sent when zero rows matched the selection.
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsUpdated;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
