/*
 * Drives the background picker activity under Robolectric against a local backend server that
 * receives every app request. A class-wide server runs for all tests, and @Before builds a fresh
 * portrait picker for each test. Tests that need other answers start their own server and call
 * startPicker again so the rebuilt picker talks to it. Pages are found through page(), which walks
 * the catalog fragment's child fragments. Every asynchronous step goes through waitFor, which
 * pumps the main looper until a condition holds. Gallery, camera and crop flows are driven by
 * reading started-for-result intents from the activity shadow and handing results back to the
 * activity.
 */
package com.ui.fragment.background.new_ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nra.biodatamaker.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.BackgroundImagePickFragment;
import unnamed.BackgroundListFragment;
import unnamed.BgCatalogFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's background picker: server catalogs, "Pick Your Own" (gallery or camera, then crop). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerTest {
    private static BackendServer server;
    /**
     * Replaced whenever startPicker runs again, so after a rebuild the helpers read the newest
     * picker.
     */
    private BackgroundActivityPortrait activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application starts: every request goes to the stand-in.
        server = BackendServer.start().useAsAppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startPicker() {
        // The activity reads its options from a nested bundle under the "bundle" extra, with
        // orientation 1 for the portrait screen.
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundActivityPortrait.class)
                .putExtra("bundle", bundle);
        // setup() runs the activity through create, start and resume, so the catalog requests are
        // already sent when this returns.
        activity = Robolectric.buildActivity(BackgroundActivityPortrait.class, intent).setup().get();
    }

    @Test
    public void showsOneTabPerBackgroundCatalogAndReturnsTheTappedImage() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Three tabs are the fixed "Pick Your Own" tab plus one tab for each of the two catalogs
        // the server answers with.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Pick Your Own", tabs.getTabAt(0).getText().toString());
        assertEquals("Textures", tabs.getTabAt(1).getText().toString());
        assertEquals("Gradients", tabs.getTabAt(2).getText().toString());

        // Index 0 counts only BackgroundListFragment pages with a view, so it is the Textures
        // list; the "Pick Your Own" page is another type.
        RecyclerView list = page(BackgroundListFragment.class, 0).getView().findViewById(R.id.listAllBg);
        // Two laid-out rows mean both images of the catalog are bound; row 1 is the second image,
        // bg_texture_2.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();

        // Picking an image finishes the picker with RESULT_OK and the image's URL in "img_path".
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("https://media.example/app_backend/image_bucket/resource/bg_texture_2.png",
                shadow.getResultIntent().getStringExtra("img_path"));
    }

    /**
     * An answer without imageList must leave a list empty with its empty view shown, and a late
     * answer must add its rows as one insertion that starts at row 0.
     */
    @Test
    public void listPagesTakeAnAnswerWithoutImagesAndReportEveryNewBackground() throws Exception {
        // the picker of @Before loads both its lists from the class's server first
        waitFor(() -> page(BackgroundListFragment.class, 1) != null);
        // Pumps the looper for another 300 ms so the first picker's requests to the class server
        // finish before requests are sent to own.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        BackendServer own = BackendServer.start().useAsAppServer();
        CountDownLatch answer = new CountDownLatch(1);
        // Other catalogs get a response object with no imageList; catalog 12's answer is held
        // until the latch opens.
        own.handle("getImagesByCatalogId", false, call -> {
            JsonObject response = new JsonObject();
            if (call.intField("catalogId", 0) == 12) {
                // Blocks until the observer below is registered, so the three rows cannot be
                // inserted before the test listens for them.
                answer.await();
                response.add("imageList", JsonParser.parseString("[{\"imgId\": 1}, {\"imgId\": 2}, {\"imgId\": 3}]"));
            }
            return BackendServer.ok("response", response);
        });
        try {
            startPicker();
            waitFor(() -> page(BackgroundListFragment.class, 1) != null);
            // inserted[0] is the start of the last insertion (-1 until one arrives); inserted[1]
            // adds up all inserted rows.
            int[] inserted = {-1, 0};
            ((RecyclerView) page(BackgroundListFragment.class, 1).getView().findViewById(R.id.listAllBg)).getAdapter()
                    .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int start, int count) {
                            inserted[0] = start;
                            inserted[1] += count;
                        }
                    });
            // Lets catalog 12's handler answer now that the observer is in place.
            answer.countDown();
            // Page 0 is the other catalog's list, which got the answer without imageList.
            View empty = page(BackgroundListFragment.class, 0).getView().findViewById(R.id.emptyView);
            waitFor(() -> inserted[1] > 0 && empty.getVisibility() == View.VISIBLE);
            // The three images arrive as one range: start 0, count 3.
            assertEquals(0, inserted[0]);
            assertEquals(3, inserted[1]);
        } finally {
            // Counting down again releases a handler still waiting if the test failed before the
            // first countDown; a second countDown on a latch of one does nothing.
            answer.countDown();
            own.stop();
        }
    }

    /** A server that keeps refusing (400, or 401 without a new token) ends the loads instead of resending them. */
    @Test
    public void refusedLoadsEndInTheErrorViewOrThePickerPageAlone() throws Exception {
        // Each code runs both steps against its own fresh server.
        for (int code : new int[]{400, 401}) {
            BackendServer own = BackendServer.start().useAsAppServer();
            try {
                // With every image load refused, the picker must settle on the first list page's
                // error view.
                own.handle("getImagesByCatalogId", false, call -> {
                    throw new BackendServer.Failure(code, "Refused.", "");
                });
                startPicker();
                // The page check comes first because list pages exist only after the catalogs have
                // loaded.
                waitFor(() -> page(BackgroundListFragment.class, 0) != null && page(BackgroundListFragment.class, 0)
                        .getView().findViewById(R.id.errorView).getVisibility() == View.VISIBLE);

                // Catalogs are now refused too, so the rebuilt picker must keep only the "Pick
                // Your Own" tab.
                own.handle("getCatalogBySubCategoryId", false, call -> {
                    throw new BackendServer.Failure(code, "Refused.", "");
                });
                startPicker();
                TabLayout tabs = activity.findViewById(R.id.tabLayout);
                waitFor(() -> tabs.getTabCount() == 1);
            } finally {
                own.stop();
            }
        }
    }

    @Test
    public void ownPhotoFromTheGalleryIsCroppedAndReturned() throws Exception {
        // Grants the camera and storage permissions before any option is tapped.
        grantPermissions();
        waitFor(() -> page(BackgroundImagePickFragment.class, 0) != null);
        chooseOption(1); // "Choose Image"

        // The gallery request is the first activity started for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 300x200 PNG in the cache directory gives the cropper a decodable image.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the photo back as the gallery result through its file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The crop request may be posted rather than started at once, so the lambda keeps polling
        // and stores the intent it finds.
        waitFor(() -> (crop[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(UCrop.REQUEST_CROP, crop[0].requestCode);
        // Runs the real UCropActivity from the picker's crop intent; its "Done" button sets the
        // result that is handed back below.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop[0].intent).setup().get();
        findButton(cropScreen.getWindow().getDecorView(), "Done").performClick();
        shadowOf(activity).receiveResult(crop[0].intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("img_path");
        // The result is a file Uri to a file named with U_Crop_Image_, and decoding it proves an
        // image was written there.
        assertTrue(path, path.startsWith("file://") && path.contains("U_Crop_Image_"));
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(path).getPath()));
    }

    @Test
    public void cancelledCameraShotReturnsNothing() {
        grantPermissions();
        // Marks the device as having a camera so "Capture Image" starts the capture intent.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        waitFor(() -> page(BackgroundImagePickFragment.class, 0) != null);
        chooseOption(0); // "Capture Image"

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled shot comes back with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Runs anything the cancel posted before checking that no crop was started and the picker
        // stays open.
        shadowOf(getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    private void grantPermissions() {
        // Granted on the application shadow, so the permissions hold for every activity of the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps "add" on the "Pick Your Own" page, then the option of the "Camera Options:" dialog. */
    private void chooseOption(int which) {
        // The add button opens the options dialog; idling lets the dialog show before it is looked
        // up.
        page(BackgroundImagePickFragment.class, 0).getView().findViewById(R.id.btnAddToGallery).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Position and id are both the option index.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(getMainLooper()).idle();
    }

    /** The index-th pager page of that type with a view (pages are the catalog screen's child fragments), or null. */
    private <T extends Fragment> T page(Class<T> type, int index) {
        // The catalog screen is added with its class name as its tag.
        BgCatalogFragment host = (BgCatalogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BgCatalogFragment.class.getName());
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            // The post-decrement counts only matching pages with a view; for index 1 the first
            // match tests 1 == 0 and leaves index at 0, so the second match is returned.
            if (type.isInstance(f) && f.getView() != null && index-- == 0) return type.cast(f);
        }
        return null;
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * text, or null.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Runs the main looper (Volley and picker results are posted to it) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds, failing with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the tasks posted to the main looper; the short sleep lets work on other
            // threads, such as server answers, move on between passes.
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
