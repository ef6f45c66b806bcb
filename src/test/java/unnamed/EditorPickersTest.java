/*
 * Drives the portrait editor through its two external pickers under Robolectric and checks both
 * the intent the editor starts and what it does with the result it gets back. One fake backend
 * runs for the whole class as the app's server. Before every test the editor is built from a
 * blank, white 600 by 1000 offline card. Each test presses a button and captures the started
 * request with the shadow activity. It then hands a result back with receiveResult and polls with
 * waitFor until the asynchronous load shows on screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.nra.biodatamaker.R;
import com.ui.activity.EditorActivity;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickers as the editor uses them: background image, photo panel (colour panel and sticker: EditorFragmentTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorPickersTest {
    /**
     * Prefix for the path the background picker hands back; the test appends an image name to it.
     */
    private static final String IMAGES = "https://media.example/app_backend/image_bucket/resource/";
    private static BackendServer server;
    private EditorActivity activity;
    private EditorFragment editor;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any editor opens, so every request the app makes during the class
        // goes to this server; stopped after the last test.
        server = BackendServer.start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openEditor() {
        // The card holds everything the editor reads on open: size, the offline flag, a plain
        // white background and empty lists for image stickers, stickers and text, so no layer
        // starts with content.
        Card card = new Card();
        card.setWidth(600f);
        card.setHeight(1000f);
        card.setIsOffline(1);
        BackgroundJson bg = new BackgroundJson();
        bg.setBackgroundColor("#FFFFFF");
        card.setBackgroundJson(bg);
        card.setImageStickerJson(new ArrayList<>());
        card.setStickerJson(new ArrayList<>());
        card.setTextJson(new ArrayList<>());
        Bundle bundle = new Bundle();
        bundle.putSerializable("json_obj", card);
        bundle.putInt("re_edit_id", -1);
        bundle.putInt("is_custom_design", 0);
        // The editor reads its card from a bundle nested under the "bundle" extra, along with
        // re_edit_id -1 and is_custom_design 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("bundle", bundle);
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The fragment is found by its class name used as tag; idling the main looper then lets
        // posted setup work finish before a test starts.
        editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pickedBackgroundImageIsShownOnTheCard() {
        activity.findViewById(R.id.btnBackgroundImage).performClick();
        // Popping the recorded request keeps its intent and request code, which receiveResult
        // needs to route the answer back to the editor.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BackgroundActivityPortrait.class.getName(), picker.intent.getComponent().getClassName());

        // The result only carries img_path; the editor loads that image asynchronously, so the
        // test waits for the background view to get a drawable instead of asserting at once.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("img_path", IMAGES + "bg_texture_1.png"));
        ImageView background = activity.findViewById(R.id.bgImageView);
        waitFor(() -> background.getDrawable() != null);
    }

    @Test
    public void photoPanelOffersCameraAndGalleryAndAddsTheCroppedPhoto() throws Exception {
        StickerView logos = activity.findViewById(R.id.logoContainer);
        // Comparing against the count taken here, plus one, makes the check independent of any
        // stickers already present.
        int before = logos.getStickerCount();
        // Granted up front so the panel's camera and storage checks pass without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnCamera).performClick();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btnAddToGallery).performClick();
        shadowOf(getMainLooper()).idle();

        // The add button shows a two-item list dialog; position 1 takes the gallery path, which
        // starts a GET_CONTENT request.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView options = dialog.getListView();
        assertEquals("Capture Image", options.getAdapter().getItem(0));
        assertEquals("Choose Image", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real 120 by 80 PNG is written to the cache directory and returned as the picked Uri,
        // so the crop step has a file it can decode.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The one-element array lets the lambda keep the crop request it found; the editor starts
        // cropping only after handling the pick, so the request is polled for.
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (crop[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The crop screen is built from the editor's own crop intent and its Done button pressed;
        // its result code and intent are then passed back as that request's answer.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop[0].intent).setup().get();
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropRoot.getChildAt(0)).getChildAt(2).performClick(); // toolbar: Cancel, title, Done
        shadowOf(activity).receiveResult(crop[0].intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        waitFor(() -> logos.getStickerCount() == before + 1);
    }

    /**
     * Polls the condition, idling the main looper and sleeping 10 ms between tries; after 10
     * seconds the assertion fails with "timed out". The sleeps give background threads time to
     * run, which idling alone does not.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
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
