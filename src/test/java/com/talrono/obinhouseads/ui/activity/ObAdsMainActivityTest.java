/*
 * Registers ObAdsContentProvider under the authority AdsUriBuilder gives and works on the ads
 * table through the ContentResolver. The provider tests insert, update, delete and query rows. The
 * screen test builds ObAdsMainActivity over inserted rows and reads each tab's RecyclerView, so
 * each test's inserts decide the counts it expects.
 */
package com.talrono.obinhouseads.ui.activity;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nra.biodatamaker.R;
import com.talrono.obinhouseads.core.database.providers.ObAdsContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdsDatabaseHelper;
import unnamed.AdsUriBuilder;
import unnamed.AppsFragment;
import unnamed.FeaturedFragment;
import unnamed.GamesFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-house ads module: its provider keeps the ad rows, its screen lists them by kind in three tabs. */
@RunWith(RobolectricTestRunner.class)
public class ObAdsMainActivityTest {

    private Application app;
    private ContentResolver resolver;
    private Uri ads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this registration the resolver has no provider for these URIs.
        Robolectric.setupContentProvider(ObAdsContentProvider.class, AdsUriBuilder.authority(app));
        resolver = app.getContentResolver();
        ads = AdsUriBuilder.build(app, AdsDatabaseHelper.TABLE_ADS);
    }

    private Uri insert(String name, int type) {
        ContentValues values = new ContentValues();
        values.put(AdsDatabaseHelper.COLUMN_NAME, name);
        values.put(AdsDatabaseHelper.COLUMN_URL, "market://details?id=" + name);
        values.put(AdsDatabaseHelper.COLUMN_AD_TYPE, type);
        return resolver.insert(ads, values);
    }

    /**
     * Returns the name only when the table holds exactly one row, else null, so one assertEquals
     * checks both the content and the count.
     */
    private String onlyName() {
        try (Cursor cursor = resolver.query(ads, new String[]{AdsDatabaseHelper.COLUMN_NAME}, null, null, null)) {
            return cursor.moveToNext() && cursor.getCount() == 1 ? cursor.getString(0) : null;
        }
    }

    @Test
    public void providerInsertsReadsUpdatesAndDeletesRows() {
        Uri row = insert("cards", AdsDatabaseHelper.TYPE_APP);
        assertEquals("cards", onlyName());
        // The inserted row's URI must be the table URI plus one last path segment.
        assertEquals(ads.toString(), row.toString().substring(0, row.toString().lastIndexOf('/')));

        ContentValues values = new ContentValues();
        values.put(AdsDatabaseHelper.COLUMN_NAME, "cards pro");
        // Selects by name with a bound argument; a result of 1 means exactly the one row changed.
        assertEquals(1, resolver.update(ads, values, AdsDatabaseHelper.COLUMN_NAME + "=?", new String[]{"cards"}));
        assertEquals("cards pro", onlyName());

        // A null selection deletes every row; with one row in the table the count is 1.
        assertEquals(1, resolver.delete(ads, null, null));
        try (Cursor cursor = resolver.query(ads, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void providerRejectsOtherTables() {
        // A table name the provider does not know must throw IllegalArgumentException rather than
        // return a cursor.
        resolver.query(AdsUriBuilder.build(app, "other"), null, null, null, null);
    }

    /**
     * Finds the first created fragment of the given tab class and returns its list's adapter
     * count; a tab whose fragment has not been created fails with an AssertionError.
     */
    private int rows(ObAdsMainActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return ((RecyclerView) fragment.getView().findViewById(R.id.ob_ads_list)).getAdapter().getItemCount();
            }
        }
        throw new AssertionError("tab not shown: " + tab.getSimpleName());
    }

    @Test
    public void screenShowsItsTitleAndListsEachKindInItsTab() {
        insert("featured one", AdsDatabaseHelper.TYPE_FEATURED);
        insert("app one", AdsDatabaseHelper.TYPE_APP);
        insert("app two", AdsDatabaseHelper.TYPE_APP);
        Intent intent = new Intent(app, ObAdsMainActivity.class)
                .putExtra("PARAM_TOOLBAR_TITLE", "Our apps")
                .putExtra("PARAM_TOOLBAR_TEXT_COLOR", Color.RED);
        ObAdsMainActivity activity = Robolectric.buildActivity(ObAdsMainActivity.class, intent).setup().get();
        // Runs the queued main-thread work so the tabs have loaded their rows before they are
        // read.
        shadowOf(getMainLooper()).idle();

        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        assertEquals("Our apps", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // One featured row and two app rows were inserted, so the counts are 1 and 2.
        assertEquals(1, rows(activity, FeaturedFragment.class));
        assertEquals(2, rows(activity, AppsFragment.class));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Gives the pager a size of 480 by 800, since an unmeasured pager has no width to drag
        // across.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // Drags along one row from x 400 to 20, a swipe toward the next page; the pager staying on
        // page 0 means swiping does not change pages.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20, 300, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // Selecting the third tab moves the pager there and creates the games fragment, which
        // ViewPager creates only once its page is near the current one.
        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // No game rows were inserted, so the list is empty and its empty view must be visible.
        assertEquals(0, rows(activity, GamesFragment.class));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GamesFragment) {
                assertTrue(fragment.getView().findViewById(R.id.ob_ads_empty).getVisibility() == View.VISIBLE);
            }
        }
    }
}
