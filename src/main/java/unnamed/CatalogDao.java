/*
 * Turns rows of the sample table into CatalogImage objects and writes partial updates back. Both
 * readers share one query method that fills every column and sorts by updated_time, newest first.
 * Writes go to a static single-thread executor shared by all instances, so they run off the
 * caller's thread in submission order. A read made right after saveSampleAsync can still see the
 * old row.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reads and writes the stored samples (CONTENT_URI_SAMPLE). */
public class CatalogDao {
    /**
     * Static, so every CatalogDao shares this one queue. Two saves of the same sample apply in the
     * order they were submitted.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public ContentResolver contentResolver;

    public CatalogDao(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** All stored samples, most recently updated first. */
    public List<CatalogImage> getAllImages() {
        // A null selection with null arguments returns every row.
        return query(null, null);
    }

    public List<CatalogImage> getImagesByCatalogId(int catalogId) {
        // The catalog id is bound as a string argument rather than joined into the SQL.
        return query("catalog_id = ?", new String[]{String.valueOf(catalogId)});
    }

    private List<CatalogImage> query(String selection, String[] args) {
        ArrayList<CatalogImage> list = new ArrayList<>();
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.CONTENT_URI_SAMPLE, null, selection, args, "updated_time DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                CatalogImage image = new CatalogImage();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
                // getInt reads a SQL null as 0, so nullable Integer fields come back as 0 rather
                // than null.
                image.jsonId = cursor.getInt(cursor.getColumnIndexOrThrow("json_id"));
                image.catalogId = cursor.getInt(cursor.getColumnIndexOrThrow("catalog_id"));
                image.catalogName = cursor.getString(cursor.getColumnIndexOrThrow("catalog_name"));
                image.sampleImage = cursor.getString(cursor.getColumnIndexOrThrow("sample_image"));
                image.isCache = cursor.getInt(cursor.getColumnIndexOrThrow("is_cache"));
                image.isFeatured = cursor.getInt(cursor.getColumnIndexOrThrow("is_featured"));
                image.isFree = cursor.getInt(cursor.getColumnIndexOrThrow("is_free"));
                image.jsonData = cursor.getString(cursor.getColumnIndexOrThrow("json_data"));
                image.updatedTime = cursor.getString(cursor.getColumnIndexOrThrow("updated_time"));
                // The column is not read, so every sample loaded from this table gets isOffline 0.
                image.isOffline = 0;
                list.add(image);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Writes the given (non-null) fields of a sample into its stored row, found by json_id, on a
     * background thread. A sample with no stored row is not added.
     */
    public void saveSampleAsync(final CatalogImage item) {
        // The values are captured on the caller's thread before the task is queued, so later
        // changes to item's fields do not reach the write. jsonId is the exception, because it is
        // read inside the task.
        final ContentValues values = new ContentValues();
        if (item.sampleImage != null) values.put("sample_image", item.sampleImage);
        if (item.isCache != null) values.put("is_cache", item.isCache);
        if (item.catalogId != null) values.put("catalog_id", item.catalogId);
        if (item.catalogName != null) values.put("catalog_name", item.catalogName);
        if (item.isFeatured != null) values.put("is_featured", item.isFeatured);
        if (item.isFree != null) values.put("is_free", item.isFree);
        if (item.jsonData != null) values.put("json_data", item.jsonData);
        // Null fields are left out, so an item only overwrites the columns it carries. An item
        // with every field null gives an empty ContentValues.
        if (item.updatedTime != null) values.put("updated_time", item.updatedTime);
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rows are matched by json_id. When no row matches, nothing is written and
                    // nothing is inserted.
                    contentResolver.update(BusinessCardContentProvider.CONTENT_URI_SAMPLE, values, "json_id = ?", new String[]{String.valueOf(item.jsonId)});
                } catch (Throwable e) {
                    // Any failure is printed and dropped, and the caller never learns of it.
                    e.printStackTrace();
                }
            }
        });
    }
}
