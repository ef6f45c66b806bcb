/*
 * Tests of start-up with no server answering: the server URL property is set before the
 * application starts. A first run shows the version, opens the main screen after about ten seconds
 * and stores the login flag. A returning unpaid user with loaded ads sees the launcher ad, which
 * the skip button ends. The last test sends three ad requests with different failures and counts
 * how many reach the server and how many trigger a guest login.
 */
package com.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nra.biodatamaker.R;
import com.ui.BusinessCardApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

import unnamed.SessionManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up: the application starts, the splash counts down and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void noServer() {
        // No server answers (no ad list, so the splash goes straight on). Set before the
        // application starts: no request may reach the hosts the code names.
        System.setProperty("app.server.url", "http://127.0.0.1:9");
    }

    @Test
    public void firstRunShowsVersionAndOpensMainAfterTenSeconds() {
        // The image prefix the application sets for saved files.
        assertEquals("BusinessCardMaker_", BusinessCardApplication.imagePrefix);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.appVersion)).getText().toString());

        // Nothing starts after 9 s; by 11 s the main screen has started and the splash is
        // finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NEWBusinessCardMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first run stores the login flag, so a later start counts as a returning user.
        assertTrue(SessionManager.getInstance().preferences.getBoolean("is_login", false));
    }

    @Test
    public void unpaidUserWithLoadedAdsSeesLauncherAdThenSkips() {
        // A returning user with ads marked available gets the launcher ad instead of going
        // straight on.
        SessionManager.getInstance().editor.putBoolean("is_login", true).commit();
        SessionManager.getInstance().setAdvertiseAvailable(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 6 s the splash view is hidden and the launcher ad is shown, and nothing has
        // started yet.
        assertEquals(View.GONE, splash.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.launcherAdView).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Skip opens the main screen at once; the user stays unpaid.
        splash.findViewById(R.id.btnSkipAd).performClick();
        assertEquals(NEWBusinessCardMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance().isPurchased());
    }

    @Test
    public void adListWithoutItsResponseOrRefusedWithoutNewTokenEndsTheRequest() throws Exception {
        // Built while no server answers; settle lets those first requests fail before the server
        // starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        NEWBusinessCardMainActivityTest.settle(); // the first ad requests (the application's and this one) fail: no server
        BackendServer server = BackendServer.start().useAsAppServer();
        try {
            // An empty object carries no inner response: one request, then the request ends
            // without a login.
            server.handle("getLinkWithoutToken", false, call -> new JsonObject()); // no inner response
            splash.fetchAds();
            NEWBusinessCardMainActivityTest.settle();
            server.handle("getLinkWithoutToken", false, call -> {
                throw new BackendServer.Failure(401, "expired", "");
            });
            // A 401 brings one request and no retry.
            splash.fetchAds();
            NEWBusinessCardMainActivityTest.settle();
            server.handle("getLinkWithoutToken", false, call -> {
                throw new BackendServer.Failure(400, "refused", "");
            });
            // A 400 brings one request, one guest login and one retry.
            splash.fetchAds();
            NEWBusinessCardMainActivityTest.settle();
            // The three attempts give 1 + 1 + 2 = 4 requests and a single guest login.
            assertEquals(4, (int) server.hits.get("getLinkWithoutToken"));
            assertEquals(1, (int) server.hits.get("doLoginForGuest"));
        } finally {
            server.stop();
            // Restores the address where no server answers for later tests.
            System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        }
    }
}
