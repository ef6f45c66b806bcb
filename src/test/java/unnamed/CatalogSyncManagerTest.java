/*
 * Checks what the app's start leaves in the content provider. That covers the offline categories
 * seeded from the asset, and the samples, categories and sync times written by the server sync.
 * One BackendServer is shared by the whole class, so its hit counts add up across tests. The sync
 * tests therefore first wait until requests have stopped, then read totals or deltas from a
 * baseline. Rows are read back through CatalogStore, CatalogDao, CatalogDatabase and direct
 * provider queries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.BackendServer;

/**
 * The catalog data the app's start fills: offline categories from assets/category.json, and the
 * server sync (deleted ids, featured categories, samples 100 a page) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogSyncManagerTest {
    /**
     * Static and started once for the class, so hits are never reset between tests.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void appStartSeedsOfflineCategoriesFromTheAsset() {
        Context context = RuntimeEnvironment.getApplication();

        ArrayList<CatalogItem> categories = new CatalogStore(context).getAllCategories();

        // The asset's first category is expected at index 0 with id 9001, with Modern right after
        // it.
        CatalogItem classic = categories.get(0);
        assertEquals(Integer.valueOf(9001), classic.getCatalogId());
        assertEquals("Classic", classic.getName());
        assertEquals(Integer.valueOf(1), classic.getIs_offline());
        // offline_json holds a serialized ImageListHolder. Decoding it with Gson checks the sample
        // images and their text entries.
        ImageListHolder holder = new Gson().fromJson(classic.getOffline_json(), ImageListHolder.class);
        assertEquals(2, holder.getImageList().size());
        assertEquals("offline/sample_1.png", holder.getImageList().get(0).getSampleImg());
        assertEquals("John Smith", holder.getImageList().get(0).getTextJson().get(0).getText());
        assertEquals("Modern", categories.get(1).getName());
    }

    @Test
    public void appStartSyncsSamplesPageByPageAndDropsDeletedIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // left from an earlier sync; the stand-in's deleted.json names both as deleted
        ContentValues sample = new ContentValues();
        sample.put("json_id", 39999);
        sample.put("catalog_id", 31);
        sample.put("updated_time", "2025-12-01 10:00:00");
        // Both rows are expected to be removed by the deleted-ids step; this is checked after the
        // wait.
        resolver.insert(BusinessCardContentProvider.CONTENT_URI_SAMPLE, sample);
        ContentValues catalog = new ContentValues();
        catalog.put("sync_catalog_id", 33);
        catalog.put("sync_catalog_name", "Old");
        catalog.put("created_at", "2025-12-01 10:00:00");
        resolver.insert(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, catalog);

        waitUntilSynced(resolver);

        CatalogDao dao = new CatalogDao(context);
        // 105 samples for catalog 31 plus 3 for catalog 32 gives the total of 108 below.
        assertEquals(105, dao.getImagesByCatalogId(31).size());
        assertEquals(3, dao.getImagesByCatalogId(32).size());
        // catalog 31's 105 samples came in two pages of 100 and 5
        assertEquals(108, dao.getAllImages().size());
        CatalogDatabase database = new CatalogDatabase(context);
        // The two inserted rows are gone, while catalog 31's own status row remains.
        assertFalse(database.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SAMPLE, "json_id", 39999L));
        assertFalse(database.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id", 33L));
        assertTrue(database.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id", 31L));
        // String compareTo works as a time order here because the timestamps are year-first,
        // zero-padded text, as in the rows inserted above.
        assertTrue(lastSyncTime(resolver, 31).compareTo("2026-01-16") > 0);
    }

    @Test
    public void laterSyncRenewsAStaleTokenAndAsksOnlyForChangesSinceTheLastSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        waitUntilSynced(resolver);
        // Baselines from the shared server, because earlier tests' calls are already counted in
        // hits.
        int logins = server.hits.get("doLoginForGuest");
        int samplePages = server.hits.get("getJsonSampleDataWithLastSyncTime_webp");
        // Makes the current session token stale, so the sync's next call gets a 401.
        server.expireTokens();

        new CatalogSyncManager(context).dispatchSync(1);
        long deadline = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for four more sample-page calls, one per category.
        while (server.hits.get("getJsonSampleDataWithLastSyncTime_webp") < samplePages + 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs any callback posted after the last hit arrived.
        shadowOf(Looper.getMainLooper()).idle();

        // the 401's cause carried the new token: no second guest login
        assertEquals(logins, (int) server.hits.get("doLoginForGuest"));
        // nothing changed since the last sync: one page per category (9001, 9002, 31, 32)
        assertEquals(samplePages + 4, (int) server.hits.get("getJsonSampleDataWithLastSyncTime_webp"));
        // Still 108 rows, so the unchanged sync added and dropped nothing.
        assertEquals(108, new CatalogDao(context).getAllImages().size());
    }

    /**
     * Runs the main looper until catalog 32, the last one synced, has a sync time and no request
     * has reached the stand-in for 500 ms: a sync that an earlier test's application left running
     * (the Volley queue and the session outlive it) has ended too, so the counts are this test's.
     */
    private static void waitUntilSynced(ContentResolver resolver) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        // Starts at -1 so the first count read always differs from it and resets quietSince.
        int seen = -1;
        // Keeps looping while catalog 32 has no sync time or a request arrived within the last 500
        // ms, with a 30 s limit overall.
        while ((lastSyncTime(resolver, 32) == null || System.currentTimeMillis() - quietSince < 500)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sum of all endpoint counts. Any change means a request arrived, which restarts the
            // quiet period.
            int hits = server.hits.values().stream().mapToInt(Integer::intValue).sum();
            if (hits != seen) {
                seen = hits;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }

    private static String lastSyncTime(ContentResolver resolver, int catalogId) {
        Uri uri = BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS;
        try (Cursor cursor = resolver.query(uri, new String[]{"last_sync_time"}, "sync_catalog_id = ?", new String[]{String.valueOf(catalogId)}, null)) {
            // Returns null when the catalog has no status row or the query returns no cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
