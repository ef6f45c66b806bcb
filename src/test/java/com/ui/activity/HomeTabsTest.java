/*
 * Robolectric tests that drive the main screen's pager to each of its three tabs and the category
 * screen, then check which activity a clicked row starts and with what extras. Every test first
 * seeds data through the content provider, CatalogStore or CardStore, then builds the activity,
 * idles the main looper, and only then measures, lays out and clicks a RecyclerView with the
 * helpers below. Tests that need a server start BackendServer as the app server and always stop it
 * in finally, resetting the server URL property so later tests reach no server. BillingService is
 * reset after every test.
 */
package com.ui.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.BillingService;
import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import unnamed.Card;
import unnamed.CardStore;
import unnamed.CatalogItem;
import unnamed.CatalogStore;
import unnamed.CategoryListFragment;
import unnamed.CustomRatioFragment;
import unnamed.ImageListHolder;
import unnamed.PurchaseAppFragment;
import unnamed.SampleImageListFragment;
import unnamed.SessionManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three tabs of the main screen and the category screen they lead to. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @After
    public void tearDown() {
        // Clears any purchase state a test left behind, so the next test starts as an unpaid user.
        BillingService.reset();
    }

    /**
     * Inserts one sample row through the app's content provider; the image name comes from jsonId,
     * so 11 gives "sample_11.png". isFree 1 marks a free sample and 0 a paid one, which is the
     * split the first test relies on.
     */
    private static void addSample(int jsonId, int catalogId, int isFree, String updated) {
        ContentValues values = new ContentValues();
        values.put("json_id", jsonId);
        values.put("catalog_id", catalogId);
        values.put("sample_image", "sample_" + jsonId + ".png");
        values.put("is_free", isFree);
        values.put("updated_time", updated);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BusinessCardContentProvider.CONTENT_URI_SAMPLE, values);
    }

    private static RecyclerView list(View root, int id) {
        // Idles first so the fragment's posted loading and adapter updates have run before the
        // list is read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // Measuring and laying out by hand at 720 by 4000 pixels gives the list a fixed size tall
        // enough that the rows the tests click get bound view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static void click(RecyclerView list, int position) {
        // Assumes the row at position is bound; a row outside the laid-out area has no holder, and
        // this line would then throw a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click lets posted work, such as starting an activity, finish before the
        // caller reads getNextStartedActivity.
        shadowOf(getMainLooper()).idle();
    }

    private static NEWBusinessCardMainActivity mainOnTab(int tab) {
        // setup() runs the full create, start and resume sequence, so the pager and its fragments
        // exist before the tab is switched.
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void featuredListsStoredSamplesFreeOpensEditorPaidOpensPremiumForUnpaidUser() {
        // Two samples in the same catalog, the first free and the second paid; the tab must list
        // both.
        addSample(11, 3, 1, "2026-01-02");
        addSample(12, 3, 0, "2026-01-01");
        NEWBusinessCardMainActivity main = mainOnTab(0);
        RecyclerView list = list(main.pagerAdapter.getItem(0).getView(), R.id.listAllImgByCat);
        assertEquals(2, list.getAdapter().getItemCount());

        click(list, 0);
        // The free sample opens the editor with its json_id, and is_offline 0 because it came from
        // the synced sample table.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(11, editor.getIntExtra("json_id", 0));
        assertEquals(0, editor.getIntExtra("is_offline", -1));

        click(list, 1);
        // The paid sample, for a user who has not bought the app, opens BaseFragmentActivity
        // hosting the purchase fragment instead of the editor.
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof PurchaseAppFragment);
        // No third intent is queued, so each click started exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void featuredFallsBackToTheOfflineCategoriesCardsWhenNoSampleIsSynced() {
        int offline = 0;
        // Counts the images of every seeded offline category (is_offline 1) by parsing its
        // offline_json into an ImageListHolder; the featured tab must show exactly this many when
        // no sample is stored.
        for (CatalogItem item : new CatalogStore(RuntimeEnvironment.getApplication()).getAllCategories())
            if (item.getIs_offline() == 1)
                offline += new Gson().fromJson(item.getOffline_json(), ImageListHolder.class).getImageList().size();
        // Guards that seed data exists, since with zero offline images the count comparison below
        // would prove nothing.
        assertTrue(offline > 0);
        NEWBusinessCardMainActivity main = mainOnTab(0);
        RecyclerView list = list(main.pagerAdapter.getItem(0).getView(), R.id.listAllImgByCat);
        assertEquals(offline, list.getAdapter().getItemCount());

        click(list, 0);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // An offline card is passed whole as JSON in json_obj, with is_offline 1, and the separate
        // sample_img extra must equal that card's own sample image.
        assertEquals(1, editor.getIntExtra("is_offline", 0));
        Card card = new Gson().fromJson(editor.getStringExtra("json_obj"), Card.class);
        assertEquals(editor.getStringExtra("sample_img"), card.getSampleImg());
    }

    @Test
    public void featuredSampleListSkipsOfflineCatalogsWithoutJsonOrImageList() {
        CatalogStore store = new CatalogStore(RuntimeEnvironment.getApplication());
        int offline = 0;
        for (CatalogItem item : store.getAllCategories())
            if (item.getIs_offline() == 1)
                offline += new Gson().fromJson(item.getOffline_json(), ImageListHolder.class).getImageList().size();
        // One offline catalog with null JSON and one whose imageList is null; the count must stay
        // at the seeded total, so both are skipped rather than adding rows or failing.
        store.addCategory(new CatalogItem(8, "No JSON", 1, null));
        store.addCategory(new CatalogItem(9, "No list", 1, "{\"imageList\":null}"));
        BusinessCardMainActivity screen = Robolectric.buildActivity(BusinessCardMainActivity.class).setup().get();
        SampleImageListFragment featured = SampleImageListFragment.newInstance(null, 1, 0, 1);
        // commitNow attaches the fragment synchronously, so its view exists before list() looks
        // for the RecyclerView.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.layoutFHostFragment, featured).commitNow();
        assertEquals(offline, list(featured.getView(), R.id.listAllImgByCat).getAdapter().getItemCount());
    }

    @Test
    public void categoriesListFilterCustomDesignAndCategoryScreen() {
        // Adds a stored category with id 7, which the search and the category intent below rely
        // on.
        new CatalogStore(RuntimeEnvironment.getApplication()).addCategory(new CatalogItem(7, "Corporate Cards", 0));
        NEWBusinessCardMainActivity main = mainOnTab(1);
        View root = main.pagerAdapter.getItem(1).getView();
        RecyclerView list = list(root, R.id.listAllCategory);
        int shown = list.getAdapter().getItemCount();
        // Stays a lower bound because how many offline categories are seeded is not fixed here.
        assertTrue(shown >= 2); // custom design + the stored category (+ any seeded offline ones)

        EditText search = (EditText) root.findViewById(R.id.searchIP);
        // The lowercase query matches "Corporate Cards", so the filter ignores case; the list is
        // laid out again because its contents changed.
        search.setText("corporate");
        list = list(root, R.id.listAllCategory);
        assertEquals(1, list.getAdapter().getItemCount());
        click(list, 0);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessCardMainActivity.class.getName(), category.getComponent().getClassName());
        // The category screen receives the catalog id, 7, of the clicked row.
        assertEquals(7, category.getIntExtra("catalog_id", 0));

        search.setText("no such category");
        // With no match the list is hidden and the empty view shown, so no layout pass is needed
        // for these checks.
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // "custom" matches the custom design tile, which opens the custom-ratio fragment rather
        // than a category screen.
        search.setText("custom");
        list = list(root, R.id.listAllCategory);
        click(list, 0);
        Intent custom = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), custom.getComponent().getClassName());
        assertTrue(custom.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof CustomRatioFragment);
    }

    @Test
    public void categoriesStoreAndShowTheServersFeaturedCatalogsOnly() throws Exception {
        BackendServer server = BackendServer.start().useAsAppServer();
        try {
            NEWBusinessCardMainActivity main = mainOnTab(1);
            View root = main.pagerAdapter.getItem(1).getView();
            CatalogStore store = new CatalogStore(RuntimeEnvironment.getApplication());
            long deadline = System.currentTimeMillis() + 10000;
            // The catalogs are fetched off the main thread and stored once the answer reaches the
            // main looper, so this polls for up to 10 s until the last expected name appears.
            while (!names(store).contains("Creative") && System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(names(store).contains("Corporate") && names(store).contains("Creative"));
            // The store must hold only the featured catalogs, so "Shapes" is absent.
            assertFalse(names(store).contains("Shapes"));
            shadowOf(getMainLooper()).idle();
            // One extra row for the custom design tile on top of every stored category.
            assertEquals(1 + store.getAllCategories().size(), list(root, R.id.listAllCategory).getAdapter().getItemCount());
        } finally {
            server.stop();
            // Points the app back at the address where no server answers, so later tests in the
            // same process never reach a stopped server.
            System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        }
    }

    @Test
    public void categoriesLogInOnceOnRepeated400AndAreNotRefetchedOn401WithoutANewToken() throws Exception {
        // The condition is true at once, so this only runs the 300 ms tail and lets start-up
        // requests fail before this test's server takes over.
        idleUntil(() -> true); // the application's own start-up requests fail on the closed port first
        BackendServer server = BackendServer.start().useAsAppServer();
        // One-element arrays let the handler lambda change the response code and count calls.
        int[] code = {400};
        int[] calls = {0};
        server.handle("getCatalogBySubCategoryIdWithLastSyncTime", false, call -> {
            if (call.path.startsWith("/api/")) calls[0]++; // the tab's requests, not the sync's
            throw new BackendServer.Failure(code[0], "refused", "");
        });
        try {
            NEWBusinessCardMainActivity main = mainOnTab(1);
            idleUntil(() -> calls[0] >= 2);
            // After the first 400 the app logs in as guest and retries once; the second 400 ends
            // it, so exactly two requests arrive.
            assertEquals(2, calls[0]); // guest login, 400, guest login, 400: no third request
            code[0] = 401;
            ((CategoryListFragment) main.pagerAdapter.getItem(1)).fetchCatalogsFromServer();
            idleUntil(() -> calls[0] >= 3);
            assertEquals(3, calls[0]);
        } finally {
            server.stop();
            System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        }
    }

    /** Runs the main looper until done holds (10 s at most), then 300 ms more. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Never fails on timeout; callers assert afterwards.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The extra 300 ms lets late answers and any unwanted retry arrive, so an extra request is
        // counted before the caller's assertions run.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
    }

    private static List<String> names(CatalogStore store) {
        // Keeps the store's order; tests only check membership.
        List<String> names = new ArrayList<>();
        for (CatalogItem item : store.getAllCategories())
            names.add(item.getName());
        return names;
    }

    @Test
    public void categoryScreenListsItsTemplatesAndOpensTheEditor() {
        new CatalogStore(RuntimeEnvironment.getApplication()).addCategory(new CatalogItem(7, "Corporate Cards", 0));
        addSample(21, 7, 1, "2026-01-02");
        // A second sample in catalog 8 checks that the category screen filters by its own catalog
        // id.
        addSample(22, 8, 1, "2026-01-01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessCardMainActivity.class).putExtra("catalog_id", 7);
        BusinessCardMainActivity screen = Robolectric.buildActivity(BusinessCardMainActivity.class, intent).setup().get();
        // The screen titles its action bar with the stored category's name.
        assertEquals("Corporate Cards", screen.getSupportActionBar().getTitle());
        RecyclerView list = list(screen.findViewById(R.id.layoutFHostFragment), R.id.listAllImgByCat);
        // Only the catalog 7 sample is listed.
        assertEquals(1, list.getAdapter().getItemCount());

        click(list, 0);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(21, editor.getIntExtra("json_id", 0));
    }

    @Test
    public void myDesignsListsDeletesAfterConfirmAndReopens() {
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        Card card = new Card(5, "saved.png", 1, 1050f, 600f);
        card.setIsOffline(1);
        // The same JSON inserted twice gives two separate stored designs.
        store.insertJson(new Gson().toJson(card));
        store.insertJson(new Gson().toJson(card));
        NEWBusinessCardMainActivity main = mainOnTab(2);
        View root = main.pagerAdapter.getItem(2).getView();
        RecyclerView list = list(root, R.id.listAllImgByCat);
        assertEquals(3, list.getAdapter().getItemCount()); // "create new" tile + 2 designs

        // Position 1 is the first saved design, because position 0 is the "create new" tile.
        click(list, 1);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("is_offline", 0));
        // The editor gets the stored design's own id as re_edit_id, so a save can update that
        // design.
        assertEquals(store.getCards().get(0).getReEdit_Id().intValue(), editor.getIntExtra("re_edit_id", 0));
        // The card's width, 1050, survives the JSON round trip into the editor.
        assertEquals(1050f, new Gson().fromJson(editor.getStringExtra("json_obj"), Card.class).getWidth(), 0f);

        // Delete only asks for confirmation; nothing is removed until the positive button is
        // pressed.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, store.getCards().size());
        // Both the store and the adapter lose the row: 2 rows are the tile plus the remaining
        // design.
        assertEquals(2, list.getAdapter().getItemCount());

        // The list is laid out again because its rows changed; position 0 is still the "create
        // new" tile.
        click(list(root, R.id.listAllImgByCat), 0);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertTrue(create.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof CustomRatioFragment);
    }
}
