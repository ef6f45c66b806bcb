/*
 * Handles one page of a catalog's sample list: it appends the page to the manager's sampleList
 * and, while the server reports another page, asks syncSamples for it. On the last page it upserts
 * every gathered sample by json_id, queues each image download, resets currentPage, records the
 * catalog's new last sync time in its sync-status row and advances categoryIndex so syncSamples
 * moves to the next catalog. Progress lives in the shared manager fields, while catalogId is fixed
 * per request.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Response;
import com.core.database.providers.BusinessCardContentProvider;

final class SampleResponseListener implements Response.Listener<SampleListResponse> {
    private final CatalogSyncManager mSyncManager;
    /**
     * The catalog this request was made for; assigned to every saved sample and used as the
     * sync-status key.
     */
    private final int catalogId;

    SampleResponseListener(final CatalogSyncManager syncManager, final int catalogId) {
        this.mSyncManager = syncManager;
        this.catalogId = catalogId;
    }

    @Override
    public void onResponse(SampleListResponse response) {
        // Any success clears the flag, letting a later 400 start a guest login again.
        mSyncManager.guestLoginTried = false;

        // A response without data neither saves nor requests more, so the chain stops there.
        if (mSyncManager.context != null) {

            /** Check and Process Response **/
            if (response != null && response.getData() != null && response.getData().getData() != null) {

                if (response.getData().getData().size() > 0) {
                    new StringBuilder("Sample List :").append(response.getData().getData().size());

                    if (mSyncManager.sampleList != null)
                        mSyncManager.sampleList.addAll(response.getData().getData());

                }

                /**------Check for New Page ---------**/
                if (response.getData().getIsNextPage() != null && response.getData().getIsNextPage()) {
                    // E.g. after page 2 reports more, page 3 is requested; sampleList keeps
                    // growing because only page 1 clears it.
                    mSyncManager.currentPage = mSyncManager.currentPage + 1;
                    new StringBuilder("Call Next Page No. : ").append(mSyncManager.currentPage);
                    CatalogSyncManager.syncSamples(mSyncManager);

                } else {

                    /**---------Save List To Database --------------**/
                    if (mSyncManager.sampleList != null) {
                        // Writes happen only on the last page, so if a later page fails none of
                        // this catalog's samples are stored.
                        for (CatalogImage item : mSyncManager.sampleList) {

                            item.catalogId = catalogId;

                            if (mSyncManager.syncDatabase != null && mSyncManager.jsonSampleStore != null) {
                                // An existing json_id row is overwritten in place, including
                                // created_time, which is set to now on update as well as on
                                // insert.
                                if (mSyncManager.syncDatabase.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SAMPLE, "json_id", Long.valueOf(item.jsonId.intValue()))) {
                                    CatalogDao dao = mSyncManager.jsonSampleStore;
                                    ContentValues values = new ContentValues();
                                    values.put("catalog_id", item.catalogId);
                                    values.put("catalog_name", item.catalogName);
                                    values.put("sample_image", item.sampleImage);
                                    values.put("is_cache", item.isCache);
                                    values.put("is_featured", item.isFeatured);
                                    values.put("is_free", item.isFree);
                                    values.put("json_id", item.jsonId);
                                    // A null jsonData is stored as an empty string.
                                    values.put("json_data", item.jsonData == null ? "" : item.jsonData.toString());
                                    values.put("updated_time", item.updatedTime);
                                    values.put("created_time", CatalogDatabase.getCurrentTime());
                                    dao.contentResolver.update(BusinessCardContentProvider.CONTENT_URI_SAMPLE, values, "json_id =?", new String[]{String.valueOf(item.jsonId)});
                                    dao.contentResolver.notifyChange(BusinessCardContentProvider.CONTENT_URI_SAMPLE, null);
                                } else {
                                    CatalogDao dao = mSyncManager.jsonSampleStore;
                                    try {
                                        ContentValues values = new ContentValues();
                                        values.put("catalog_id", item.catalogId);
                                        values.put("catalog_name", item.catalogName);
                                        values.put("sample_image", item.sampleImage);
                                        values.put("is_cache", item.isCache);
                                        values.put("is_featured", item.isFeatured);
                                        values.put("is_free", item.isFree);
                                        values.put("json_id", item.jsonId);
                                        values.put("json_data", item.jsonData == null ? "" : item.jsonData.toString());
                                        values.put("updated_time", item.updatedTime);
                                        values.put("created_time", CatalogDatabase.getCurrentTime());
                                        // An insert failure is printed and the loop goes on to the
                                        // next sample.
                                        Uri uri = dao.contentResolver.insert(BusinessCardContentProvider.CONTENT_URI_SAMPLE, values);
                                        new StringBuilder("insert sample @ - ").append(uri);
                                        dao.contentResolver.notifyChange(uri, null);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Every saved sample, new or updated, gets its image download
                                // queued.
                                mSyncManager.downloadCatalogSamples(item.sampleImage, item.jsonId.intValue());
                            }

                        }
                    }

                    new StringBuilder("Catalog ").append(catalogId).append(" Sample Sync Completed.");
                    // Reset before the next catalog so syncSamples starts at page 1 and clears
                    // sampleList.
                    mSyncManager.currentPage = 1;

                    /**--------------Save Sync Time ----------**/
                    CatalogStore store = mSyncManager.catalogStore;
                    Boolean isExist = false;

                    // Looks for this catalog's sync-status row to choose between updating and
                    // inserting the sync time.
                    Cursor cursor = store.contentResolver.query(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, new String[]{"sync_catalog_id"}, "sync_catalog_id = ?", new String[]{String.valueOf(catalogId)}, null);

                    if (cursor != null && cursor.getCount() > 0) {
                        isExist = true;
                        new StringBuilder("row with catalog_id:").append(catalogId).append(" Exist");
                        cursor.close();

                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        new StringBuilder("row with catalog_id:").append(catalogId).append(" Not Exist");
                        isExist = false;
                    }

                    if (isExist) {
                        /**-------- Update Sync Time for Catalog -------**/
                        String syncTime = "0";
                        // A null or empty server time is stored as "0", the same default
                        // syncSamples sends when no row exists.
                        if (response.getData().getLastSyncTime() != null && response.getData().getLastSyncTime().length() != 0) {
                            syncTime = response.getData().getLastSyncTime();
                        }

                        ContentValues values = new ContentValues();
                        values.put("last_sync_time", syncTime);
                        store.contentResolver.update(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, values, "sync_catalog_id =?", new String[]{String.valueOf(catalogId)});

                    } else {
                        String syncTime = "0";
                        if (response.getData().getLastSyncTime() != null && response.getData().getLastSyncTime().length() != 0) {
                            syncTime = response.getData().getLastSyncTime();
                        }

                        String catalogName = "";
                        // The name for a new row comes from categoryList at the current index, or
                        // stays empty when the index is past the end.
                        if (mSyncManager.categoryList.size() > mSyncManager.categoryIndex) {
                            catalogName = mSyncManager.categoryList.get(mSyncManager.categoryIndex).getName();
                        }

                        ContentValues values = new ContentValues();
                        values.put("last_sync_time", syncTime);
                        values.put("sync_catalog_id", catalogId);
                        values.put("sync_catalog_name", catalogName);
                        values.put("created_at", CatalogDatabase.getCurrentTime());
                        Uri uri = store.contentResolver.insert(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, values);
                        new StringBuilder("insert syncStatus@ ").append(uri);

                    }

                    /**--------- Perform Sync for Next Category -------**/
                    mSyncManager.categoryIndex = mSyncManager.categoryIndex + 1;
                    // Moving categoryIndex on and calling syncSamples continues the chain; it ends
                    // when the index passes categoryList's last entry.
                    CatalogSyncManager.syncSamples(mSyncManager);

                }

            }

        }
    }
}
