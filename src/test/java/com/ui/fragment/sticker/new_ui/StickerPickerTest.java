/*
 * Drives the sticker picker activity, and a sticker list fragment on its own, under Robolectric
 * against a local backend server that each test starts and stops. waitFor pumps the main looper
 * until a condition holds, and idleFor keeps pumping for a fixed time so that late requests or row
 * changes would show up before the asserts. Request counts come from the server's hits map, which
 * tests clear right before the step they measure. tabs and rows read what is currently shown and
 * return -1 when there is no tab layout or no attached list.
 */
package com.ui.fragment.sticker.new_ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.nra.biodatamaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.CatalogItem;
import unnamed.StickerListFragment;
import unnamed.StickerMainFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's sticker picker: one tab per sticker catalog, a tap returns the sticker's path. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {
    /**
     * Built fresh for every test, so handlers set by one test do not reach the next.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Every request of the test goes to the stand-in.
        server = BackendServer.start().useAsAppServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // Points the server URL property away from the stopped server before the next test starts
        // its own.
        System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void showsOneTabPerStickerCatalogAndReturnsTheTappedSticker() {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityPortrait.class).putExtra("bundle", bundle);
        StickerActivityPortrait activity = Robolectric.buildActivity(StickerActivityPortrait.class, intent).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Two tabs, one per catalog; the sticker picker adds no fixed tab of its own.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Shapes", tabs.getTabAt(0).getText().toString());
        assertEquals("Icons", tabs.getTabAt(1).getText().toString());

        StickerMainFragment main = (StickerMainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(StickerMainFragment.class.getName());
        RecyclerView[] list = new RecyclerView[1];
        // List pages appear in the main fragment's children only after catalogs load, so each pass
        // searches again and keeps the first list with a view for the click.
        waitFor(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof StickerListFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.listAllBg);
                    return list[0].getChildCount() == 2;
                }
            }
            return false;
        });
        // Row 0 of the Shapes list is sticker_shape_1.
        list[0].getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://media.example/app_backend/image_bucket/resource/sticker_shape_1.png",
                shadowOf(activity).getResultIntent().getStringExtra("img_path"));
    }

    @Test
    public void catalogListOpensWithItsStickersAndBackShowsTheTabsAgain() {
        // Built without the orientation bundle.
        StickerActivityPortrait activity = Robolectric.buildActivity(StickerActivityPortrait.class).setup().get();
        waitFor(() -> tabs(activity) == 2);
        StickerMainFragment main = (StickerMainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(StickerMainFragment.class.getName());

        // Opening catalog 22 puts a list in the activity's own fragment manager, where rows()
        // finds it once it shows two stickers.
        main.onItemClick(0, new CatalogItem(22, "Icons", 0));
        waitFor(() -> rows(activity.getSupportFragmentManager()) == 2);
        activity.getSupportFragmentManager().popBackStack();
        // After going back, the tabs and the list inside the main fragment must both show again.
        waitFor(() -> tabs(activity) == 2 && rows(main.getChildFragmentManager()) == 2);
    }

    @Test
    public void stickerListKeepsItsStickersOnAnAnswerWithoutImageList() {
        // A plain FragmentActivity hosts the list without the picker screen around it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        StickerListFragment list = showList(activity);
        waitFor(() -> rows(manager) == 2);

        // From now on the server answers image loads with an empty response object that has no
        // imageList.
        server.handle("getImagesByCatalogId", true, call -> BackendServer.ok("response", new JsonObject()));
        // Cleared so the wait below sees only the reload caused by the reattach.
        server.hits.clear();
        manager.beginTransaction().detach(list).commitNow();
        manager.beginTransaction().attach(list).commitNow(); // a new view loads again
        waitFor(() -> server.hits.containsKey("getImagesByCatalogId"));
        // Waits another 300 ms so a late change to the rows would show before the count is
        // checked.
        idleFor(300);
        assertEquals(2, rows(manager));
    }

    @Test
    public void a400AfterGuestLoginOrA401WithoutNewTokenShowsTheErrorOnce() {
        // The asserts below expect two requests for a 400 and one for a 401.
        for (int code : new int[]{400, 401}) {
            for (String endpoint : new String[]{"getCatalogBySubCategoryId", "getImagesByCatalogId"}) {
                // The lambda keeps this iteration's code; after the first endpoint, the catalog
                // endpoint also stays refused while image loads are tested.
                server.handle(endpoint, false, call -> {
                    throw new BackendServer.Failure(code, "refused", "");
                });
                server.hits.clear();
                FragmentActivity activity;
                // Because catalogs stay refused, image loads are tested through a list added on
                // its own rather than through the picker.
                if (endpoint.startsWith("getCatalog")) {
                    activity = Robolectric.buildActivity(StickerActivityPortrait.class).setup().get();
                } else {
                    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                    showList(activity);
                }
                waitFor(() -> activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
                idleFor(300);
                // Counted after 300 ms of idling, so a resend still on its way would show: 400
                // must give 2 hits, 401 exactly 1.
                assertEquals(endpoint + " " + code, code == 400 ? 2 : 1, (int) server.hits.get(endpoint));
            }
        }
    }

    /** Adds a sticker list of catalog 21 (Shapes) to the activity. */
    private static StickerListFragment showList(FragmentActivity activity) {
        StickerListFragment list = new StickerListFragment();
        Bundle args = new Bundle();
        args.putInt("catalog_id", 21);
        args.putInt("orientation", 1);
        list.setArguments(args);
        // commitNow adds the list at once, so its view exists and its load starts before this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    private static int tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        return tabs == null ? -1 : tabs.getTabCount();
    }

    /** Rows laid out in the shown sticker list of the fragment manager, or -1 when none shows. */
    private static int rows(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            // Only a list attached to the window counts, so a list whose view still exists but is
            // not attached is skipped.
            if (f instanceof StickerListFragment && f.getView() != null && f.getView().isAttachedToWindow()) {
                return ((RecyclerView) f.getView().findViewById(R.id.listAllBg)).getChildCount();
            }
        }
        return -1;
    }

    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Keeps pumping the looper until the time has passed.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        // Same loop as BackgroundPickerTest.waitFor: ten seconds at most, idling the main looper
        // and sleeping 10 ms between checks.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
