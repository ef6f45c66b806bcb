/*
 * Keeps local catalog and sample tables in step with a remote API through a chain of asynchronous
 * Volley requests, each step started from the previous one's callback. From dispatchSync(1) the
 * chain deletes catalog rows the server reports removed, then deletes removed sample rows while
 * queuing image downloads, then fetches featured catalogs changed since the last sync, then pulls
 * the samples of each catalog in categoryList page by page through syncSamples and its two
 * listener classes. A missing token or a first 400 makes loginAndRetry fetch a guest token and
 * rerun the step by its type number. The fields categoryList, categoryIndex, currentPage,
 * sampleList and guestLoginTried carry progress between callbacks.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CatalogSyncManager {

    /**
     * Page number syncSamples sends for the catalog at categoryIndex; page 1 clears sampleList,
     * SampleResponseListener adds one for each further page and sets it back to 1 after a
     * catalog's last page is saved.
     */
    int currentPage = 1;
    Context context;
    /**
     * Sample table access: its contentResolver serves the json_id queries, deletes and writes, and
     * getAllImages feeds the image downloads in dispatchSync(0).
     */
    CatalogDao jsonSampleStore;
    /**
     * Catalog table access for the sync-status rows keyed by sync_catalog_id, which hold each
     * catalog's last_sync_time and offline data.
     */
    CatalogStore catalogStore;
    /**
     * Used here only for isRecordExist, which picks update over insert and guards the deletes.
     */
    CatalogDatabase syncDatabase;
    /**
     * Created in the constructor and again in downloadCatalogSamples if it is null.
     */
    private ImageLoader sampleLoader;
    /**
     * Catalogs whose samples syncSamples fetches, in order; refilled from catalogStore on each
     * category list response that carries data.
     */
    ArrayList<CatalogItem> categoryList = new ArrayList<>();
    /**
     * Samples gathered across the pages of one catalog; written to the database only once the last
     * page arrives.
     */
    ArrayList<CatalogImage> sampleList = new ArrayList<>();
    /**
     * Position in categoryList of the catalog now being synced; SampleResponseListener adds one
     * after each catalog finishes, and syncSamples stops once it reaches categoryList's size.
     */
    int categoryIndex = 0;
    /**
     * Set when a 400 starts a guest login and rerun, so that a step that still gets a 400 goes on
     * as on its other failures; each step's success clears it.
     */
    boolean guestLoginTried;

    /**
     * Builds the stores and the image loader from the context, which every later request and
     * string resource lookup needs; no request is sent here.
     */
    public CatalogSyncManager(Context context) {
        this.context = context;
        jsonSampleStore = new CatalogDao(context);
        catalogStore = new CatalogStore(context);
        syncDatabase = new CatalogDatabase(context);
        sampleLoader = new ImageLoaderImpl(context);
    }


    /**
     * Fetches the catalogs of the configured sub-category changed since the stored category sync
     * time, stores the featured ones, reloads categoryList and then starts the per-catalog sample
     * sync. A missing token logs in first and reruns this step (type 0).
     */
    final void syncCategoryList() {

        try {

            String token = SessionManager.getInstance().getSessionToken();
            // A null or zero-length token sends the step through guest login, which calls this
            // method again on success.
            if (token == null || token.length() == 0) {
                loginAndRetry(0);
                return;
            }

            CatalogRequest request = new CatalogRequest();
            // The sub-category id comes from a string resource; a value that is not a whole number
            // throws NumberFormatException, which the catch at the end swallows, so no request
            // goes out.
            request.setSubCategoryId(Integer.valueOf(context.getString(R.string.sticker_sub_cat_id)));
            String syncTime = SessionManager.getInstance().getCategoryLastSyncTime();
            request.setLastSyncTime(syncTime);


            String payload = new Gson().toJson(request, CatalogRequest.class);
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + token);
            String url = "https://api.example/app_backend/api/public/api/getCatalogBySubCategoryIdWithLastSyncTime";
            // Runs after Volley delivers a parsed response; it ends by calling syncSamples, so the
            // sample sync starts whether or not the response carried a list.
            Response.Listener listener = new Response.Listener<CatalogListResponse>() {
                @Override
                public void onResponse(CatalogListResponse response) {
                    guestLoginTried = false;
                    if (context != null) {
                        if (response != null && response.getData() != null && response.getData().getCategoryList() != null) {
                            if (response.getData().getCategoryList().size() > 0) {
                                new StringBuilder("Category List :").append(response.getData().getCategoryList().size());

                                // Only featured catalogs (isFeatured 1) are written, each as an
                                // update when a sync-status row with its id exists and an insert
                                // otherwise, so a repeated id updates rather than duplicates.
                                for (CatalogItem item : response.getData().getCategoryList()) {
                                    if (item.getIsFeatured() == 1) {
                                        if (syncDatabase != null && catalogStore != null) {
                                            if (syncDatabase.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id", Long.valueOf(item.getCatalogId().intValue()))) {
                                                catalogStore.updateCategory(item);
                                            } else {
                                                catalogStore.addCategory(item);
                                            }
                                        }
                                    }
                                }
                            }

                            // categoryList is rebuilt from every stored catalog, not only this
                            // response's, so catalogs stored earlier or loaded offline are synced
                            // too; an empty response list still yields the stored ones.
                            categoryList.clear();
                            ArrayList<CatalogItem> storedCategories = new ArrayList<>();
                            if (catalogStore != null) {
                                storedCategories.clear();
                                storedCategories.addAll(catalogStore.getAllCategories());
                            }
                            categoryList.addAll(storedCategories);
                            new StringBuilder("Category List 2:").append(categoryList.size());
                            // The server's last sync time is committed synchronously under
                            // category_last_sync before the sample sync begins.
                            String syncTime = response.getData().getLastSyncTime();
                            SessionManager session = SessionManager.getInstance();
                            session.editor.putString("category_last_sync", syncTime);
                            session.editor.commit();

                        }
                        // Reached also when the response had no data, in which case categoryList
                        // keeps its previous contents.
                        syncSamples(CatalogSyncManager.this);

                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError e = (ApiError) error;
                            new StringBuilder("Status Code: ").append(e.getCode());
                            // On the first 400 a guest login starts, which reruns this step if it
                            // succeeds, and a 401 reruns the step at once with the token from the
                            // cause. A further 400, a 401 without a new token and codes with no
                            // case end the chain here.
                            switch (e.getCode()) {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    if (!guestLoginTried) {
                                        guestLoginTried = true;
                                        loginAndRetry(0);
                                    }
                                    break;
                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                    // Update accessToken.
                                    String errCause = e.getErrCause();
                                    // Only a new token from the cause reruns the step.
                                    if (errCause != null && !errCause.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(errCause);
                                        syncCategoryList();
                                    }
                                    break;
                            }
                        } else {
                            // Failures that are not ApiError are only reported, so the chain stops
                            // here.
                            ErrorReporter.report(error);
                        }
                    }
                }
            };

            // ApiRequest is given the JSON payload, the response class to parse into, the bearer
            // header and both listeners.
            ApiRequest apiRequest = new ApiRequest(url, payload, CatalogListResponse.class, header, listener, errorListener);
            apiRequest.setShouldCache(false);
            // Zero retries: Volley gives up after one timeout of REQUEST_TIMEOUT milliseconds,
            // leaving any rerun to the error listener's status-code cases.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Only queues the request; the listeners run later, so this method returns before
            // anything is stored.
            VolleyQueue.getInstance(context).addToRequestQueue(apiRequest);
        } catch (Throwable e) {
            // Any throwable during setup is printed and the chain stops without a request.
            e.printStackTrace();
        }
    }

    /**
     * -----------------Synchronization of Deleted JsonId list -----------
     **/
    final void syncDeletedJsonIds() {

        // Sends every stored sample json_id, oldest update first, and deletes locally the ones the
        // server returns. Success, or an API error other than a first 400 or a 401 with a new
        // token, continues with the category list via dispatchSync(2). A missing token logs in
        // first and reruns this step (type 2).
        try {

            // A null or zero-length token logs in first; the guest login reruns this method on
            // success.
            String token = SessionManager.getInstance().getSessionToken();
            if (token == null || token.length() == 0) {
                loginAndRetry(2);
                return;
            }

            DeletedIdsRequest request = new DeletedIdsRequest();

            ArrayList<Integer> jsonIdLists = new ArrayList<>();
            // Collects every stored sample's json_id, oldest updated_time first; the whole list
            // goes in one request, and an empty table sends an empty list.
            Cursor cursor = jsonSampleStore.contentResolver.query(BusinessCardContentProvider.CONTENT_URI_SAMPLE, null, null, null, "updated_time ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int jsonId = cursor.getInt(cursor.getColumnIndex("json_id"));
                        jsonIdLists.add(jsonId);
                    }
                    while (cursor.moveToNext());
                }

                // Closed only when non-null; a null cursor leaves jsonIdLists empty.
                cursor.close();
            }

            new StringBuilder(" Total Json Id :").append(String.valueOf(jsonIdLists.size()));

            request.setJsonIdList(jsonIdLists);

            String payload = new Gson().toJson(request, DeletedIdsRequest.class);
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + token);
            String url = "https://api.example/app_backend/api/public/api/getDeletedJsonId";
            Response.Listener listener = new Response.Listener<DeletedIdsResponse>() {
                @Override
                public void onResponse(DeletedIdsResponse response) {
                    guestLoginTried = false;

                    if (context != null) {
                        if (response != null && response.getData() != null) {
                            new StringBuilder("Data:").append(response.getData());
                            DeletedIds data = response.getData();
                            // Only ids that still exist locally are deleted; an id the server
                            // lists but the table lacks is skipped, and a null or empty list
                            // deletes nothing.
                            if (data.jsonIdList != null && data.jsonIdList.size() > 0) {
                                new StringBuilder("Delete Json Id List :").append(data.jsonIdList.size());
                                for (Integer item : data.jsonIdList) {
                                    if (syncDatabase != null && jsonSampleStore != null) {
                                        if (syncDatabase.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SAMPLE, "json_id", Long.valueOf(item.intValue()))) {
                                            new StringBuilder().append(item).append("Exist !!");
                                            int jsonId = item;
                                            // The where clause is built from the int value, so it
                                            // matches rows by numeric json_id.
                                            jsonSampleStore.contentResolver.delete(BusinessCardContentProvider.CONTENT_URI_SAMPLE, "json_id = " + jsonId, null);
                                        } else {
                                            new StringBuilder().append(item).append("Not Exist !!");
                                        }
                                    }
                                }
                            }

                        }

                        // Moves on to the category list even when the response had no data.
                        dispatchSync(2);

                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError e = (ApiError) error;
                            new StringBuilder("Status Code: ").append(e.getCode());
                            switch (e.getCode()) {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    if (!guestLoginTried) {
                                        guestLoginTried = true;
                                        loginAndRetry(2);
                                        break;
                                    }
                                    dispatchSync(2);
                                    break;
                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                    // Update accessToken.

                                    String errCause = e.getErrCause();
                                    if (errCause != null && !errCause.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(errCause);
                                        syncDeletedJsonIds();
                                        break;
                                    }

                                    dispatchSync(2);
                                    break;

                                // Unlike the category list, other API errors (and a further 400,
                                // or a 401 without a new token) do not stop the chain.
                                default:
                                    dispatchSync(2);
                                    break;
                            }
                        } else {
                            ErrorReporter.report(error);
                            // Unlike the category step, a non-API failure is reported and the
                            // chain still continues.
                            dispatchSync(2);
                        }
                    }
                }
            };

            ApiRequest apiRequest = new ApiRequest(url, payload, DeletedIdsResponse.class, header, listener, errorListener);
            apiRequest.setShouldCache(false);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(context).addToRequestQueue(apiRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * -----------------Synchronization of Deleted Catalog Id list -----------
     **/
    final void syncDeletedCatalogIds() {

        try {

            // Type 3 makes the guest login rerun this step.
            String token = SessionManager.getInstance().getSessionToken();
            if (token == null || token.length() == 0) {
                loginAndRetry(3);
                return;
            }

            DeletedIdsRequest request = new DeletedIdsRequest();

            ArrayList<Integer> catalogIdLists = new ArrayList<>();
            // Sends the id of every sync-status row, oldest updated_time first, together with the
            // sub-category id; each row whose id the server returns is deleted below.
            Cursor cursor = catalogStore.contentResolver.query(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, null, null, null, "updated_time ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int catalogId = cursor.getInt(cursor.getColumnIndex("sync_catalog_id"));
                        catalogIdLists.add(catalogId);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            new StringBuilder(" Total Catalog Id :").append(String.valueOf(catalogIdLists.size()));

            request.setCatalogIdList(catalogIdLists);
            request.setSubCategoryId(Integer.valueOf(context.getString(R.string.sticker_sub_cat_id)));
            String payload = new Gson().toJson(request, DeletedIdsRequest.class);
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + token);
            String url = "https://api.example/app_backend/api/public/api/getDeletedCatalogId";
            Response.Listener listener = new Response.Listener<DeletedIdsResponse>() {
                @Override
                public void onResponse(DeletedIdsResponse response) {
                    guestLoginTried = false;

                    if (context != null) {
                        if (response != null && response.getData() != null) {
                            new StringBuilder("Data:").append(response.getData());
                            DeletedIds data = response.getData();
                            if (data.catalogIdList != null && data.catalogIdList.size() > 0) {
                                new StringBuilder("Delete Catalog Id List :").append(data.catalogIdList.size());
                                for (Integer item : data.catalogIdList) {
                                    if (syncDatabase != null && catalogStore != null) {
                                        if (syncDatabase.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id", Long.valueOf(item.intValue()))) {
                                            new StringBuilder().append(item).append("Exist !!");
                                            int catalogId = item;
                                            // Deleting the sync-status row removes the catalog and
                                            // its stored last_sync_time; its sample rows are not
                                            // touched here.
                                            catalogStore.contentResolver.delete(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id = " + catalogId, null);
                                        } else {
                                            new StringBuilder().append(item).append("Not Exist !!");
                                        }
                                    }
                                }
                            }

                        }

                        // dispatchSync(0) next runs the deleted json_id step and queues image
                        // downloads for the stored samples.
                        dispatchSync(0);

                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError e = (ApiError) error;
                            new StringBuilder("Status Code: ").append(e.getCode());
                            switch (e.getCode()) {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    if (!guestLoginTried) {
                                        guestLoginTried = true;
                                        loginAndRetry(3);
                                        break;
                                    }
                                    dispatchSync(0);
                                    break;
                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                    // Update accessToken.

                                    String errCause = e.getErrCause();
                                    if (errCause != null && !errCause.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(errCause);
                                        syncDeletedCatalogIds();
                                        break;
                                    }

                                    dispatchSync(0);
                                    break;

                                // Other API errors (and a further 400, or a 401 without a new
                                // token) still move the chain on.
                                default:
                                    dispatchSync(0);
                                    break;
                            }
                        } else {
                            ErrorReporter.report(error);
                            dispatchSync(0);
                        }
                    }
                }
            };

            ApiRequest apiRequest = new ApiRequest(url, payload, DeletedIdsResponse.class, header, listener, errorListener);
            apiRequest.setShouldCache(false);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(context).addToRequestQueue(apiRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * ----------------- Perform Login -----------
     **/
    final void loginAndRetry(final int type) {
        try {
            // The guest login sends an empty JSON object with null headers, since it is what
            // supplies a token for the other steps.
            ApiRequest apiRequest = new ApiRequest("https://api.example/app_backend/api/public/api/doLoginForGuest", "{}", GuestLoginResponse.class, null,
                    new Response.Listener<GuestLoginResponse>() {
                        @Override
                        public void onResponse(GuestLoginResponse response) {

                            String token = response.getResponse().getSessionToken();
                            // Only a non-empty token is stored and resumes the step; an empty one
                            // ends the chain without a report.
                            if (token != null && token.length() > 0) {
                                SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());

                                // Perform previously scheduled job
                                switch (type) {
                                    case 0:
                                        syncCategoryList();
                                        break;
                                    case 1:
                                        syncSamples(CatalogSyncManager.this);
                                        break;
                                    case 2:
                                        syncDeletedJsonIds();
                                        break;
                                    case 3:
                                        syncDeletedCatalogIds();
                                        break;
                                }

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed guest login is reported and reruns nothing, so the chain stops;
                    // guestLoginTried stays set until some step succeeds.
                    new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());
                    if (context != null) {
                        ErrorReporter.report(error);
                    }
                }
            });


            // With a null context the request is built but never queued.
            if (context != null) {
                apiRequest.setShouldCache(false);
                apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(context).addToRequestQueue(apiRequest);
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one sample image through the image loader at low priority and, once it is ready,
     * saves a record marking that json_id as cached. Both callback methods return false and do
     * nothing; only the target's onResourceReady stores anything.
     */
    final void downloadCatalogSamples(final String sampleImage, final int jsonId) {

        try {
            if (sampleLoader == null) {
                sampleLoader = new ImageLoaderImpl(context);
            }

            sampleLoader.loadBitmapWithOptions(sampleImage, new ImageLoadCallback() {
                        @Override
                        public boolean onLoadFailed() {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource) {
                            return false;
                        }
                    },
                    new ImageTarget() {

                        @Override
                        public void onResourceReady(Object image, LoadResult result) {
                            try {
                                // The saved record carries only sampleImage, isCache 1 and jsonId;
                                // other fields keep the CatalogImage defaults.
                                CatalogImage item = new CatalogImage();
                                item.sampleImage = sampleImage;
                                item.isCache = 1;
                                item.jsonId = jsonId;
                                if (jsonSampleStore != null) {
                                    jsonSampleStore.saveSampleAsync(item);
                                }
                            } catch (Throwable e) {
                                // Errors while building or saving are printed so the target
                                // callback itself does not throw.
                                e.printStackTrace();
                            }
                        }
                    },
                    LoadPriority.LOW);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeds the catalog table from the bundled category.json asset: each listed catalog's
     * imageList is serialized to JSON and stored as offline_json with is_offline 1, updating an
     * existing sync-status row or adding a new catalog. There is no try block, so a parse failure
     * or a missing data field throws to the caller.
     */
    public final void loadOfflineCategories() {
        ArrayList<CatalogImage> list = new ArrayList<>();

        String offlineJsonData = AssetReader.readFromAssets(context, "category.json");
        Gson gson = new Gson();
        OfflineCategoryData response = gson.fromJson(offlineJsonData, OfflineCategoryData.class);
        list.addAll(response.data.catalogList);
        new StringBuilder("getAllCategory() -> Offline list size: ").append(list.size());
        for (CatalogImage item : list) {
            if (syncDatabase != null && catalogStore != null) {
                // Wrapping imageList in ImageListHolder gives offline_json the holder's JSON shape
                // rather than a bare array.
                ImageListHolder holder = new ImageListHolder();
                holder.setImageList(item.imageList);
                String category_json = gson.toJson(holder);

                // An existing row gets only its name, offline_json and is_offline replaced, so its
                // last_sync_time survives.
                if (syncDatabase.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id", Long.valueOf(item.catalogId.intValue()))) {
                    CatalogItem catalog = new CatalogItem(item.catalogId, item.catalogName, 1, category_json);
                    new StringBuilder("Category : ").append(catalog.toString());
                    ContentValues values = new ContentValues();
                    values.put("sync_catalog_name", catalog.getName());
                    values.put("offline_json", catalog.getOffline_json());
                    values.put("is_offline", catalog.getIs_offline());
                    catalogStore.contentResolver.update(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, values, "sync_catalog_id =?", new String[]{String.valueOf(catalog.getCatalogId())});
                    // Observers of the sync-status URI are told of each update.
                    catalogStore.contentResolver.notifyChange(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, null);
                } else {
                    // The same CatalogItem is built for a new catalog, but stored through
                    // catalogStore.addCategory.
                    CatalogItem catalog = new CatalogItem(item.catalogId, item.catalogName, 1, category_json);
                    catalogStore.addCategory(catalog);
                }
            }
        }

    }

    /**
     * Starts a chain step by number: 1 deleted catalog ids, 0 deleted json ids plus image
     * downloads, 2 category list. Each step's callback calls the next, e.g. 1 leads to 0, 0 to 2,
     * and 2 on success to the sample sync; any other value does nothing.
     */
    public final void dispatchSync(final int value) {
        switch (value) {

            case 0:

                syncDeletedJsonIds();

                if (jsonSampleStore != null) {
                    // Downloads are queued right after the deleted-id request, before its
                    // response, so they cover samples stored at this moment, including ones that
                    // response may later delete.
                    List<CatalogImage> imageList = jsonSampleStore.getAllImages();

                    for (CatalogImage item : imageList) {
                        downloadCatalogSamples(item.sampleImage, item.jsonId.intValue());
                    }
                }

                break;
            case 1:
                syncDeletedCatalogIds();
                break;
            case 2:
                syncCategoryList();
                break;
        }
    }

    /**
     * Requests one page of samples for the catalog at categoryIndex, sending that catalog's stored
     * last sync time; SampleResponseListener then asks for the next page or the next catalog, and
     * SampleErrorListener handles failures.
     */
    static void syncSamples(final CatalogSyncManager mSyncManager) {
        try {
            String token = SessionManager.getInstance().getSessionToken();
            if (token == null || token.length() == 0) {
                mSyncManager.loginAndRetry(1);
                return;
            }

            /** Get Current Catalog Id **/

            int catalogId = 0;
            // Past the end of categoryList, or for a catalog with id 0, catalogId stays 0 and the
            // chain ends; e.g. with 3 catalogs, index 3 fails 3 > 3 and the method returns.
            if (mSyncManager.categoryList.size() > mSyncManager.categoryIndex) {
                catalogId = mSyncManager.categoryList.get(mSyncManager.categoryIndex).getCatalogId();
            }
            if (catalogId == 0) return;

            // Page 1 starts a fresh catalog, so samples left from the previous one are dropped.
            if (mSyncManager.currentPage == 1) {
                mSyncManager.sampleList.clear();
            }

            /**  Prepare Api Request **/
            CatalogRequest request = new CatalogRequest();
            request.setPage(mSyncManager.currentPage);
            request.setCatalogId(catalogId);
            // Each page asks for up to 100 samples.
            request.setItemCount(100);
            request.setSubCategoryId(Integer.valueOf(mSyncManager.context.getString(R.string.sticker_sub_cat_id)));

            /** Read Last Sync Time for Current Catalog Id **/
            CatalogStore store = mSyncManager.catalogStore;

            String syncTime = "0";
            // The sort argument carries LIMIT 1, so at most the newest last_sync_time for this
            // catalog is read.
            Cursor cursor = store.contentResolver.query(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, new String[]{"last_sync_time"}, "sync_catalog_id =?", new String[]{String.valueOf(catalogId)}, "last_sync_time DESC LIMIT 1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String lastSyncTime = cursor.getString(cursor.getColumnIndex("last_sync_time"));
                cursor.close();
                // A missing row or a blank value sends "0" as the sync time; otherwise the trimmed
                // stored value is sent.
                if (lastSyncTime != null && lastSyncTime.trim().length() != 0) {
                    syncTime = lastSyncTime.trim();
                }
            } else {
                if (cursor != null) cursor.close();
            }


            request.setLastSyncTime(syncTime);

            String payload = new Gson().toJson(request, CatalogRequest.class);
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + token);
            String url = "https://api.example/app_backend/api/public/api/getJsonSampleDataWithLastSyncTime_webp";

            /** Prepare Success Listener **/
            Response.Listener listener = new SampleResponseListener(mSyncManager, catalogId);

            /** Prepare Error Listener **/
            Response.ErrorListener errorListener = new SampleErrorListener(mSyncManager);

            /** Create Request **/
            ApiRequest apiRequest = new ApiRequest(url, payload, SampleListResponse.class, header, listener, errorListener);
            apiRequest.setShouldCache(false);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            /** Push the request to Volley Queue **/
            VolleyQueue.getInstance(mSyncManager.context).addToRequestQueue(apiRequest);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
