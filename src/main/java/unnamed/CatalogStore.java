/*
 * Keeps one row per catalog in the sync-status table, matched by sync_catalog_id. Each write
 * notifies observers of the URI. addCategory inserts without checking for an existing row, so the
 * caller chooses between add and update, for example with CatalogDatabase.isRecordExist on
 * sync_catalog_id.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;

/** Reads and writes the catalogs and their sync state (CONTENT_URI_SYNC_STATUS). */
public class CatalogStore {
    public ContentResolver contentResolver;

    public CatalogStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    public void addCategory(CatalogItem item) {
        ContentValues values = new ContentValues();
        values.put("sync_catalog_id", item.getCatalogId());
        values.put("sync_catalog_name", item.getName());
        // A null is_offline is stored as 0, while offline_json may be stored as null.
        values.put("is_offline", item.getIs_offline() == null ? 0 : item.getIs_offline());
        values.put("offline_json", item.getOffline_json());
        values.put("created_at", CatalogDatabase.getCurrentTime());
        contentResolver.insert(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, values);
        contentResolver.notifyChange(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, null);
    }

    /** Updates the catalog's name, and its offline data when the item carries it. */
    public void updateCategory(CatalogItem item) {
        ContentValues values = new ContentValues();
        // The name is always written, even when null. The offline fields are written only when
        // present, so a server item without offline data keeps the stored offline_json.
        values.put("sync_catalog_name", item.getName());
        if (item.getIs_offline() != null) values.put("is_offline", item.getIs_offline());
        if (item.getOffline_json() != null) values.put("offline_json", item.getOffline_json());
        // Matches on sync_catalog_id, not the row id. When no row matches, nothing changes.
        contentResolver.update(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, values, "sync_catalog_id = ?", new String[]{String.valueOf(item.getCatalogId())});
        contentResolver.notifyChange(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, null);
    }

    /** All stored catalogs in the order they were added. */
    public ArrayList<CatalogItem> getAllCategories() {
        ArrayList<CatalogItem> list = new ArrayList<>();
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, null, null, null, "id ASC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // isFeatured stays null for catalogs rebuilt here, and a null is_offline column
                // reads back as 0.
                list.add(new CatalogItem(cursor.getInt(cursor.getColumnIndexOrThrow("sync_catalog_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sync_catalog_name")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_offline")),
                        cursor.getString(cursor.getColumnIndexOrThrow("offline_json"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
