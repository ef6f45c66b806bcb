/*
 * Opens each screen that BaseFragmentActivity hosts, passing the fragment as a serializable extra,
 * and checks what its buttons start or show. The helpers share one pattern. open builds the host.
 * click presses a view, idles the main looper and pops the next started intent. hosted checks that
 * this intent targets the host again and returns the fragment it carries. Screens that call a
 * server run against the fake backend, and waitFor polls for their asynchronous answers.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens shown in BaseFragmentActivity: settings, feedback, premium, apps, drafts, custom size. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @After
    public void tearDown() {
        // Resets billing and points the server URL property back at a fixed local address, so a
        // test that changed either leaves nothing behind for the next.
        BillingService.reset();
        System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
    }

    /**
     * The host reads the fragment to show from EXTRA_FRAGMENT_SIGNUP; idling after setup lets the
     * fragment's posted work run before any assertion.
     */
    private static BaseFragmentActivity open(BaseFragment fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class)
                .putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null when the click started no activity, which the feedback test checks for.
     */
    private static Intent click(BaseFragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Object hosted(Intent intent) {
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP");
    }

    /**
     * Returns the condition's final value instead of failing on timeout, so callers wrap it in
     * assertTrue.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /**
     * The list only binds item views after measure and layout; an exact 720 by 4000 gives every
     * row room, so view holders and child counts cover them all.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    @Test
    public void settingsButtonsOpenTheirScreensAndIntents() {
        BaseFragmentActivity settings = open(new SettingsFragment());
        assertEquals("Settings", settings.getSupportActionBar().getTitle());

        assertTrue(hosted(click(settings, R.id.btnFeedBack)) instanceof FeedbackFragment);
        assertTrue(hosted(click(settings, R.id.btnAboutUs)) instanceof AboutFragment);
        assertTrue(hosted(click(settings, R.id.btnPremium)) instanceof PurchaseAppFragment);
        assertTrue(hosted(click(settings, R.id.btnVideoTutorial)) instanceof TutorialVideoFragment);
        // More-apps and rate-us open store links, one built from the developer id string and one
        // from this package name. Share starts a wrapper whose EXTRA_INTENT holds the actual send
        // intent.
        assertEquals("market://dev?id=" + settings.getString(R.string.OB_LAB_DEVELOPER_ID),
                click(settings, R.id.btnMoreApp).getDataString());
        assertEquals("market://details?id=" + settings.getPackageName(), click(settings, R.id.btnRateUs).getDataString());
        Intent share = click(settings, R.id.btnShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Share Application", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackSendsEmailWithTextAndAsksForTextWhenEmpty() {
        BaseFragmentActivity feedback = open(new FeedbackFragment());
        assertEquals(feedback.getString(R.string.drawer_feedback), feedback.getSupportActionBar().getTitle());

        // With the feedback field empty nothing is started, so click returns null.
        assertNull(click(feedback, R.id.btnSubmit));
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Nice app");
        // The mail intent sits in EXTRA_INTENT of the started one; the typed text becomes its
        // body.
        Intent mail = click(feedback, R.id.btnSubmit).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tutorialLoadsItsPageFromTheConfiguredServer() {
        // Set before opening, because the fragment builds the page URL from this property: this
        // base plus the page path.
        System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:8123");
        BaseFragmentActivity tutorial = open(new TutorialVideoFragment());
        WebView page = (WebView) tutorial.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8123/app_backend/commonhowtousevideo.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void premiumShowsUnpaidStateAndABuyAttemptLeavesTheUserUnpaid() throws InterruptedException {
        BaseFragmentActivity premium = open(new PurchaseAppFragment());
        TextView buy = (TextView) premium.findViewById(R.id.btnPurchaseText);
        assertEquals(premium.getString(R.string.btn_buy, premium.getString(R.string.REMOVE_ADS_AMOUNT)), buy.getText().toString());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btnPurchase).getVisibility());
        PurchaseAppFragment fragment = (PurchaseAppFragment) premium.getSupportFragmentManager().findFragmentById(R.id.layoutFHostFragment);
        // A purchase is tried only once the fragment reports payment set up. The attempt ends in
        // an "Error" dialog, the user stays unpaid and the buy button stays visible.
        assertTrue(waitFor(() -> fragment.isSetUpPayment));

        click(premium, R.id.btnPurchase);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(SessionManager.getInstance().isPurchased());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.btnPurchase).getVisibility());
    }

    @Test
    public void recommendedAppsListsTheServersAppsAndShowsErrorViewWhenItIsDown() throws Exception {
        // The server is stopped in finally so a failing assertion cannot leave it running. The
        // second screen opens with no server up and must show the error view over an empty list.
        BackendServer server = BackendServer.start().useAsAppServer();
        try {
            BaseFragmentActivity apps = open(new MarketingFragment());
            RecyclerView list = (RecyclerView) apps.findViewById(R.id.listAllApp);
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            server.stop();
        }
        BaseFragmentActivity down = open(new MarketingFragment());
        assertTrue(waitFor(() -> down.findViewById(R.id.errorView).getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) down.findViewById(R.id.listAllApp)).getAdapter().getItemCount());
    }

    @Test
    public void recommendedAppsRetryRedrawsTheListAndAnAnswerWithoutLinksShowsTheEmptyView() throws Exception {
        BackendServer server = BackendServer.start().useAsAppServer();
        try {
            BaseFragmentActivity apps = open(new MarketingFragment());
            RecyclerView list = (RecyclerView) apps.findViewById(R.id.listAllApp);
            // The fake server's answer holds three apps. After layout all three rows are drawn,
            // and clicking the error view reloads the list and still ends at three.
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
            laidOut(list);
            apps.findViewById(R.id.errorView).performClick(); // the retry reloads the list
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
            assertEquals(3, laidOut(list).getChildCount());

            // Replacing the handler with a reply whose response object is empty makes the next
            // reload show the empty view.
            server.handle("getLinkWithoutToken", false, call -> BackendServer.ok("response", new JsonObject()));
            apps.findViewById(R.id.errorView).performClick();
            assertTrue(waitFor(() -> apps.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }

    @Test
    public void recommendedAppsLogInOnceOnRepeated400AndShowTheErrorOn401WithoutANewToken() throws Exception {
        Thread.sleep(300); // the application's own start-up requests fail on the closed port first
        shadowOf(getMainLooper()).idle();
        BackendServer server = BackendServer.start().useAsAppServer();
        // A one-element array lets the handler read the current status on every call, so the test
        // can switch it from 400 to 401 midway.
        int[] code = {400};
        server.handle("getLinkWithoutToken", false, call -> {
            throw new BackendServer.Failure(code[0], "refused", "");
        });
        try {
            BaseFragmentActivity apps = open(new MarketingFragment());
            View error = apps.findViewById(R.id.errorView);
            assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
            // After a 400 the screen logs in as guest once and retries the list once, so the error
            // shows after two list calls and one login.
            assertEquals(1, (int) server.hits.get("doLoginForGuest"));
            assertEquals(2, (int) server.hits.get("getLinkWithoutToken"));

            // After a 401 the error shows again after one more list call and no new login. The
            // error view is hidden before the click, so seeing it visible again proves the retry's
            // outcome.
            code[0] = 401;
            error.setVisibility(View.GONE);
            error.performClick();
            assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
            assertEquals(3, (int) server.hits.get("getLinkWithoutToken"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void savedDraftsListOpenAndDeleteDesigns() {
        // A draft stored directly in the card store before the screen opens, so the list starts
        // with exactly one row.
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        Card card = new Card(5, "saved.png", 1, 600f, 1050f);
        card.setIsOffline(1);
        int id = store.insertJson(new Gson().toJson(card));
        BaseFragmentActivity drafts = open(new MyCollectionFragment());
        assertEquals("Saved Draft", drafts.getSupportActionBar().getTitle());
        RecyclerView list = laidOut((RecyclerView) drafts.findViewById(R.id.listAllImgByCat));
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping the row reopens the design in EditActivity, with the stored row id as
        // re_edit_id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = shadowOf(drafts).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getIntExtra("re_edit_id", 0));

        // Delete asks for confirmation; the positive button removes the row from the store, and
        // the now empty list shows the empty view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, store.getCards().size());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void customSizeListsTheAssetRatiosAndOpensABlankCardInTheRightEditor() {
        BaseFragmentActivity custom = open(new CustomRatioFragment());
        RecyclerView list = laidOut((RecyclerView) custom.findViewById(R.id.listAllCustomRatio));
        // The expected count is read from the same asset file the screen lists.
        CustomRatioList ratios = new Gson().fromJson(AssetReader.readFromAssets(custom, "custom_ratio.json"), CustomRatioList.class);
        assertEquals(ratios.getCustomRatio().size(), list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // 1050 x 600
        // The first ratio opens the landscape editor with orientation 0 and is_custom_design 1.
        // Its blank card is 1050 by 600 with a fixed background colour.
        Intent landscape = shadowOf(custom).getNextStartedActivity();
        assertEquals(LandScapEditorActivity.class.getName(), landscape.getComponent().getClassName());
        Bundle args = landscape.getBundleExtra("bundle");
        assertEquals(0, args.getInt("orientation"));
        assertEquals(1, args.getInt("is_custom_design"));
        Card blank = (Card) args.getSerializable("json_obj");
        assertEquals(1050f, blank.getWidth(), 0f);
        assertEquals(600f, blank.getHeight(), 0f);
        assertEquals("#afa8b8", blank.getBackgroundJson().getBackgroundColor());

        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // 600 x 1050
        // The second ratio goes to the portrait editor with orientation 1.
        Intent portrait = shadowOf(custom).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals(1, portrait.getBundleExtra("bundle").getInt("orientation"));
        assertNotNull(portrait.getBundleExtra("bundle").getSerializable("json_obj"));
    }
}
