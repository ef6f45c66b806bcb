/*
 * Robolectric tests of the main activity against a BackendServer started once for the whole class,
 * before the application sends its first request, and stopped after the last test. BillingService
 * is reset before and after each test, so purchase state never crosses tests. The tests cover the
 * three page titles, ads for unpaid users, the advertisement carousel's five-second rotation,
 * billing revoking an unsupported purchase, the back key's rating and exit flow, and how far the
 * advertisement request retries after 400 and 401 answers. waitFor polls the main looper for at
 * most 10 s and then asserts, while settle only runs it for about half a second.
 */
package com.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.android.vending.billing.BillingService;
import com.nra.biodatamaker.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import unnamed.RatingDialog;
import unnamed.SessionManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, ads for unpaid users, the billing result and the back key. */
@RunWith(RobolectricTestRunner.class)
public class NEWBusinessCardMainActivityTest {

    /**
     * Shared by every test in the class; it must be installed as the app server before the
     * application first runs.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Before the application starts: every request goes to the local stand-in.
        server = BackendServer.start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        BillingService.reset();
    }

    @After
    public void tearDown() {
        BillingService.reset();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike settle, this fails the test if the condition still does not hold after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showsThreeTabsAndUnpaidUserGetsAdsAndCarousel() throws InterruptedException {
        final NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();

        assertEquals(3, main.pagerAdapter.getCount());
        assertEquals("FEATURED", main.pagerAdapter.getPageTitle(0));
        assertEquals("CATEGORIES", main.pagerAdapter.getPageTitle(1));
        assertEquals("MY DESIGNS", main.pagerAdapter.getPageTitle(2));
        // An unpaid user gets an interstitial built with the card-click ad unit and already
        // requested, plus a visible banner.
        assertNotNull(main.interstitialAd);
        assertEquals(main.getString(R.string.interstitial_ad1_card_click), main.interstitialAd.getAdUnitId());
        assertNotNull(main.interstitialAd.getLastRequest());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        // The carousel adapter is set only after the ad list arrives from the server, so this
        // waits for it.
        waitFor(() -> main.advertisePager.getAdapter() != null);
        assertEquals(3, main.advertisePager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.advertiseLayout.getVisibility());
        // the application's start preloaded every ad image and marked the ads ready for the splash
        waitFor(() -> SessionManager.getInstance().isAdvertiseAvailable());
        // the carousel moves on every 5 s and wraps after the last ad
        for (int page : new int[]{1, 2, 0}) {
            // Each 5 s step moves one page: 1, then 2, then back to 0 after the third ad.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(page, main.advertisePager.getCurrentItem());
        }
    }

    @Test
    public void billingRevokesAPurchaseTheStoreCannotSign() throws InterruptedException {
        // The session claims a purchase and BillingService reports the ad-free product as owned;
        // once the activity's billing check finishes, the purchased flag must be cleared.
        SessionManager.getInstance().setPurchased(true);
        // Built without setup, only to read the package name and product id strings.
        NEWBusinessCardMainActivity probe = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).get();
        BillingService.setPurchased(probe.getPackageName(), probe.getString(R.string.PURCHASE_ID_AD_FREE));
        Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup();

        waitFor(() -> !SessionManager.getInstance().isPurchased());
    }

    @Test
    public void backKeyAsksForRatingThenWarnsBeforeExit() {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();

        // The first back press, before any rating, shows the rating dialog instead of leaving.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
        // Four stars reach the threshold: the store listing opens and the user counts as rated.
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertTrue(SessionManager.getInstance().isRated());
        assertFalse(dialog.isShowing());

        // The second press shows the exit warning and leaves the counter at 2, and the activity
        // keeps running.
        main.onBackPressed();
        assertEquals("press back again to exit app !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SessionManager.getInstance().preferences.getInt("feedback_counter_home", 0));
        assertFalse(main.isFinishing());

        // once rated, every third press warns too instead of doing nothing
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Sets the counter to 3 and clears toasts, so the next assertion sees only a toast this
        // press produced.
        SessionManager.getInstance().editor.putInt("feedback_counter_home", 3).commit();
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("press back again to exit app !", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper for about half a second, so that answers and reruns have arrived. */
    static void settle() throws InterruptedException {
        // Fifty rounds of idling with 10 ms sleeps, about half a second, without any assertion.
        for (int i = 0; i < 50; i++) { shadowOf(getMainLooper()).idle(); Thread.sleep(10); }
    }

    @Test
    public void advertRequestStopsAfterOneGuestLoginOrA401WithoutNewToken() throws Exception {
        // Not yet the app server, so the application's own request still goes to the class's
        // server.
        BackendServer refusing = BackendServer.start();
        refusing.handle("getLinkWithoutToken", false, call -> {
            throw new BackendServer.Failure(400, "refused", "");
        });
        settle(); // the application's own ad request goes to the class's server
        refusing.useAsAppServer();
        try {
            NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
            waitFor(() -> refusing.hits.getOrDefault("doLoginForGuest", 0) > 0);
            settle();
            // The first request and one retry after a guest login: after the second 400 the app
            // sends no more, and the advert area is hidden.
            assertEquals(2, (int) refusing.hits.get("getLinkWithoutToken"));
            assertEquals(View.GONE, main.advertiseLayout.getVisibility());

            refusing.handle("getLinkWithoutToken", false, call -> {
                throw new BackendServer.Failure(401, "expired", "");
            });
            // With 401 a fresh load sends exactly one more request, with no login and no retry.
            main.loadAdvertise();
            settle();
            assertEquals(3, (int) refusing.hits.get("getLinkWithoutToken"));
        } finally {
            refusing.stop();
        }
    }
}
