/*
 * Tests of the share screen for an image saved before each test: a 40 by 20 red PNG written
 * through FileUtils, whose path open() passes along with orientation 2. click() presses a view,
 * idles the main looper and returns the next started intent, so each check reads the intent that
 * press produced. The tests check the preview, the content URI sent by each share button, delete
 * with confirmation, the home button, how often the rating prompt appears, and the ad list
 * including its retry rules. tearDown resets the server URL to the address where no server answers
 * and empties FileProvider's cache.
 */
package com.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nra.biodatamaker.R;
import com.ui.BusinessCardApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import unnamed.FileUtils;
import unnamed.RatingDialog;
import unnamed.SessionManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen after a save, and its full-screen preview. */
@RunWith(RobolectricTestRunner.class)
public class ShareImgActivityTest {
    /**
     * A new file per test, written in setUp.
     */
    private File saved;

    @Before
    public void setUp() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // saveImage returns the file's path; the name "card_1" with PNG gives the "card_1.png" the
        // share URI ends with.
        saved = new File(FileUtils.saveImage(RuntimeEnvironment.getApplication(), bitmap,
                BusinessCardApplication.appName, "card_1", Bitmap.CompressFormat.PNG));
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Ensures a server started by one test is never reached by the next.
        System.setProperty(BackendServer.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        // FileProvider keeps its folders per authority for the process; the next test has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private ShareImgActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImgActivity.class)
                .putExtra("img_path", saved.getAbsolutePath()).putExtra("orientation", 2);
        return Robolectric.buildActivity(ShareImgActivity.class, intent).setup().get();
    }

    private static Intent click(ShareImgActivity share, int id) {
        share.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(share).getNextStartedActivity();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns the final result instead of asserting, so callers wrap it in assertTrue.
        return done.getAsBoolean();
    }

    @Test
    public void previewsTheSavedImageAndSharesItsUri() throws InterruptedException {
        ShareImgActivity share = open();
        ImageView preview = (ImageView) share.findViewById(R.id.imageViewTest);
        // The preview loads asynchronously; the progress bar goes GONE once loading ends.
        assertTrue(waitFor(() -> share.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertNotNull(preview.getDrawable());

        // The email and messenger buttons stay hidden on this screen.
        assertFalse(share.findViewById(R.id.btnEmail).isShown() || share.findViewById(R.id.btnMessenger).isShown());
        // Every share action must send the same FileProvider URI, made of the authority, the
        // "pictures" path, the app folder and the file name.
        Uri uri = Uri.parse("content://com.nra.biodatamaker.fileprovider/pictures/" + BusinessCardApplication.appName + "/card_1.png");
        String[] targets = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        int[] buttons = {R.id.btnWP, R.id.btnFB, R.id.btnInsta};
        // Each button sends ACTION_SEND limited to its own package, carrying the URI as
        // EXTRA_STREAM.
        for (int i = 0; i < buttons.length; i++) {
            Intent send = click(share, buttons[i]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(targets[i], send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The general share button wraps its send intent in a chooser, so the URI sits on the
        // inner intent.
        Intent chooser = click(share, R.id.btnShare);
        Intent any = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, any.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping the preview opens the full-screen view with the same path and orientation, and
        // that activity, built from the same intent, must load the image too.
        Intent full = click(share, R.id.imageViewTest);
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), full.getStringExtra("img_path"));
        assertEquals(2, full.getIntExtra("orientation", 0));
        FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        ImageView image = (ImageView) fullScreen.findViewById(R.id.fullImage);
        assertTrue(waitFor(() -> image.getDrawable() != null));
    }

    @Test
    public void deleteAfterConfirmRemovesTheFileAndCloses() {
        ShareImgActivity share = open();
        click(share, R.id.btnDel);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling keeps the file; only the positive button deletes it and closes the screen.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(saved.exists());

        click(share, R.id.btnDel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(share.isFinishing());
    }

    @Test
    public void homeOpensTheMainScreenAsANewTask() {
        Intent home = click(open(), R.id.btnHome);
        assertEquals(NEWBusinessCardMainActivity.class.getName(), home.getComponent().getClassName());
        // The main screen starts with FLAG_ACTIVITY_CLEAR_TASK set, so the back stack is cleared.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void asksForARatingOnTheFirstAndEveryThirdVisitUntilRated() {
        ActivityController<ShareImgActivity> share = Robolectric.buildActivity(ShareImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareImgActivity.class)
                        .putExtra("img_path", saved.getAbsolutePath())).setup();
        // The rating dialog appears only after a delay, so the clock is advanced 2 s before each
        // check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof RatingDialog && first.isShowing());
        first.dismiss();

        // Visits two and three show no new dialog, so the latest dialog is still the first one.
        share.pause().resume();
        share.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(first, ShadowDialog.getLatestDialog());

        // The fourth visit, three after the first, shows a new dialog.
        share.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(first, ShadowDialog.getLatestDialog());

        // Once rated, three more visits show no new dialog.
        SessionManager.getInstance().setRated(true);
        Dialog fourth = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++)
            share.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(fourth, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpaidUserSeesTheServersAppList() throws Exception {
        BackendServer server = BackendServer.start().useAsAppServer();
        try {
            ShareImgActivity share = open();
            RecyclerView ads = (RecyclerView) share.findViewById(R.id.listAllAd);
            // The server's app list arrives asynchronously; the list must fill and the advert area
            // become visible.
            assertTrue(waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getItemCount() > 0));
            assertEquals(View.VISIBLE, share.findViewById(R.id.layAdvertise).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedCatalogIsNotResentAfterAGuestLoginOrWithoutANewToken() throws Exception {
        // The application's own request must fail before this server exists, so it is not counted
        // below.
        NEWBusinessCardMainActivityTest.settle(); // the application's own ad request fails first: no server
        BackendServer server = BackendServer.start().useAsAppServer();
        try {
            server.handle("getLinkWithoutToken", false, call -> {
                throw new BackendServer.Failure(400, "refused", "");
            });
            ShareImgActivity share = open();
            assertTrue(waitFor(() -> server.hits.getOrDefault("doLoginForGuest", 0) > 0));
            NEWBusinessCardMainActivityTest.settle();
            // The first request and one retry after a guest login; the second 400 ends it.
            assertEquals(2, (int) server.hits.get("getLinkWithoutToken"));

            server.handle("getLinkWithoutToken", false, call -> {
                throw new BackendServer.Failure(401, "expired", "");
            });
            // With 401 a fresh load sends exactly one more request and no retry.
            share.loadAdvertisements();
            NEWBusinessCardMainActivityTest.settle();
            assertEquals(3, (int) server.hits.get("getLinkWithoutToken"));
        } finally {
            server.stop();
        }
    }
}
