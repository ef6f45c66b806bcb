/*
 * Drives the category sync and the application's ad-list request against a local BackendServer,
 * then checks endpoint hit counts and the stored session token. setUp starts a new server for each
 * test and makes it the app's server. Each test seeds SessionManager's token, starts the work, and
 * pumps the main looper through waitFor until the listener's effect shows. A short quiet pause
 * follows, so any extra rerun is counted too. The server's hits map is the shared record every
 * assertion reads. handle replaces an endpoint's answer for the rest of that test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.ui.BusinessCardApplication;

/**
 * The catalog sync's category step (CatalogSyncManager.dispatchSync(2)) against the backend
 * stand-in, reached through the server setting: the parsed answer is stored; a token the server
 * never issued gets a 400, a guest login and one rerun; a stale token gets a 401 whose cause
 * becomes the token for the rerun. The application's ad list stops on rejections that bring no new
 * token and takes an empty answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSessionTest {
    /**
     * Endpoint the category step calls. It is counted in hits and, in the repeated-400 test, given
     * a handler that throws.
     */
    private static final String CATEGORIES = "getCatalogBySubCategoryIdWithLastSyncTime";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        waitFor(() -> false, 300); // let the application's own start-up requests fail first
        // A new server for every test, so each test's hit counts start from nothing.
        server = BackendServer.start().useAsAppServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Points the server setting away from the stopped server, so requests made after this test
        // don't go to its port.
        System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void categoryListReachesStandInAndListenerStoresItsSyncTime() {
        // The token is issued by this server, so the category call is accepted without a guest
        // login and the token stays unchanged.
        String token = server.issueToken();
        SessionManager.getInstance().setSessionToken(token);

        syncCategories();

        assertEquals(1, hits(CATEGORIES));
        assertEquals(0, hits("doLoginForGuest"));
        assertEquals(token, SessionManager.getInstance().getSessionToken());
    }

    @Test
    public void unknownTokenGets400ThenGuestLoginAndOneRerun() {
        // This server never issued the token, so it answers 400. The expected flow is one guest
        // login plus one rerun, which makes two category hits.
        SessionManager.getInstance().setSessionToken("token-of-another-server");

        syncCategories();

        assertEquals(1, hits("doLoginForGuest"));
        assertEquals(2, hits(CATEGORIES));
        assertNotEquals("token-of-another-server", SessionManager.getInstance().getSessionToken());
    }

    @Test
    public void staleTokenGets401AndRerunsWithTheTokenFromTheCause() {
        // Issued and then expired, so the server answers 401. The rerun must use the token carried
        // in the cause rather than log in as a guest.
        String stale = server.issueToken();
        server.expireTokens();
        SessionManager.getInstance().setSessionToken(stale);

        syncCategories();

        assertEquals(0, hits("doLoginForGuest"));
        assertEquals(2, hits(CATEGORIES));
        assertNotEquals(stale, SessionManager.getInstance().getSessionToken());
    }

    @Test
    public void applicationAdListStopsWithoutNewTokenAndTakesAnEmptyAnswer() throws Exception {
        // fetchAdvertise is declared on the application class and called by reflection on the
        // running application instance.
        Method fetch = BusinessCardApplication.class.getDeclaredMethod("fetchAdvertise");
        fetch.setAccessible(true);
        // First a 401 whose cause is empty. There is no new token, so the request is not rerun and
        // the count stays at one.
        server.handle("getLinkWithoutToken", false, call -> {
            throw new BackendServer.Failure(401, "expired", "");
        });
        fetch.invoke(RuntimeEnvironment.getApplication());
        waitFor(() -> false, 500);
        assertEquals(1, hits("getLinkWithoutToken"));

        // Then a 400. The counts expect one guest login and a single rerun, which takes the
        // ad-list hits from 1 to 3.
        server.handle("getLinkWithoutToken", false, call -> {
            throw new BackendServer.Failure(400, "still refused", "");
        });
        fetch.invoke(RuntimeEnvironment.getApplication());
        waitFor(() -> false, 500);
        assertEquals(1, hits("doLoginForGuest"));
        assertEquals(3, hits("getLinkWithoutToken"));

        server.handle("getLinkWithoutToken", false, call -> new JsonObject()); // no inner response
        fetch.invoke(RuntimeEnvironment.getApplication());
        waitFor(() -> false, 500);
        // An empty JsonObject answer is accepted without any retry, so the count only goes up by
        // one, to 4.
        assertEquals(4, hits("getLinkWithoutToken"));
    }

    @Test
    public void repeated400LogsInOnceAnd401WithoutANewTokenIsNotRerun() {
        SessionManager.getInstance().setSessionToken(server.issueToken());
        int[] code = {401};
        server.handle("getDeletedCatalogId", false, call -> {
            throw new BackendServer.Failure(400, "refused", "");
        });
        server.handle(CATEGORIES, false, call -> {
            throw new BackendServer.Failure(code[0], "refused", "");
        });

        // Step 1 starts at the deleted-ids call. The chain then continues into the later steps,
        // including categories.
        new CatalogSyncManager(RuntimeEnvironment.getApplication()).dispatchSync(1);
        waitFor(() -> hits(CATEGORIES) > 0, 10000);
        // A quiet pause after the first category hit, so a rerun would still be counted before the
        // asserts.
        waitFor(() -> false, 300);
        // 400, guest login, rerun, 400: the chain goes on to deleted samples and categories
        assertEquals(2, hits("getDeletedCatalogId"));
        assertEquals(1, hits("getDeletedJsonId"));
        // a 401 without a new token in its cause is not rerun
        assertEquals(1, hits(CATEGORIES));

        // From now on categories answer 400. That means a second guest login in total and one
        // rerun, taking category hits from 1 to 3.
        code[0] = 400;
        new CatalogSyncManager(RuntimeEnvironment.getApplication()).dispatchSync(2);
        waitFor(() -> hits(CATEGORIES) > 2, 10000);
        waitFor(() -> false, 300);
        assertEquals(2, hits("doLoginForGuest"));
        assertEquals(3, hits(CATEGORIES));
    }

    /** Runs the category step and waits until its listener stored the server's lastSyncTime. */
    private void syncCategories() {
        new CatalogSyncManager(RuntimeEnvironment.getApplication()).dispatchSync(2);
        assertTrue("category list never stored", waitFor(
                () -> !"0".equals(SessionManager.getInstance().getCategoryLastSyncTime()), 10000));
        waitFor(() -> false, 300); // any further rerun would show in the counts
    }

    private int hits(String endpoint) {
        // An endpoint that was never called counts as 0 rather than null.
        return server.hits.getOrDefault(endpoint, 0);
    }

    /**
     * Idles the main looper every 10 ms until done holds or millis have passed, then returns
     * done's final value. An interrupt returns false. With () -> false it acts as a fixed pause
     * that still runs queued callbacks.
     */
    private static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper only runs when idled, so listeners posted to it fire here.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }
}
