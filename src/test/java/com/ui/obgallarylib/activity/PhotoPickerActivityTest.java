/*
 * Drives PhotoPickerActivity under Robolectric with a content provider registered under the
 * MediaStore authority that lists the paths in PHOTOS. Each test fills PHOTOS with fresh temporary
 * PNGs, registers the provider, and builds the activity from an intent that carries either a
 * template Card whose image stickers are the photo slots, or the camera and preselection options.
 * click lays the grid out at a fixed size so item views exist, taps one and pumps the looper.
 * Results are read from the activity shadow's result intent.
 */
package com.ui.obgallarylib.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nra.biodatamaker.R;
import com.ui.view.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.Card;
import unnamed.ImageSticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery picker fills a template's photo slots with the photos picked from MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /**
     * Static because Robolectric creates the provider instance itself; each test clears and
     * refills the list before registering the provider.
     */
    static final ArrayList<String> PHOTOS = new ArrayList<>();

    /** MediaStore holding the test's photos, newest first. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, selection and sort order and returns one row per path, in list order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PHOTOS) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A 100x100 slot at (x, 10) whose image is the template's own picture until a photo replaces
     * it.
     */
    private static ImageSticker slot(String image, float x) {
        ImageSticker sticker = new ImageSticker();
        sticker.setImageStickerImage(image);
        sticker.setXPos(x);
        sticker.setYPos(10);
        sticker.setWidth(100);
        sticker.setHeight(100);
        return sticker;
    }

    /**
     * Writes a real 20x20 PNG to a temporary file; the absolute path is what the provider returns.
     */
    private static String photo(String name) throws Exception {
        File file = File.createTempFile("photo_" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void click(RecyclerView grid, int position) {
        // Without a measure and layout the RecyclerView has no view holders, so
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pickedPhotosFillTheSlotsAndNextReturnsThem() throws Exception {
        PHOTOS.clear();
        PHOTOS.add(photo("a"));
        PHOTOS.add(photo("b"));
        PHOTOS.add(photo("c"));
        // Registered after PHOTOS is filled, so the activity's first query returns all three
        // photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        Card card = new Card();
        card.setWidth(600);
        card.setHeight(800);
        card.setIsOffline(1);
        ArrayList<ImageSticker> slots = new ArrayList<>();
        slots.add(slot("offline/sample_1.png", 10));
        slots.add(slot("offline/sample_2.png", 300));
        card.setImageStickerJson(slots);

        // The maximum of 2 matches the two slots of the card.
        Intent intent = new Intent().putExtra("selected_json_obj", card).putExtra(PhotoPickerActivity.PARAM_MAX_COUNT, 2);
        ActivityController<PhotoPickerActivity> controller = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
        PhotoPickerActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();

        StickerView preview = (StickerView) activity.findViewById(R.id.stickerContainer);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View emptyView = activity.findViewById(R.id.emptyView);
        // The preview shows one sticker per slot, and the grid shows all three photos.
        assertEquals(2, preview.getStickerCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, emptyView.getVisibility());

        click(grid, 0);
        click(grid, 1);
        assertEquals(2, preview.getStickerCount());
        assertEquals("file://" + PHOTOS.get(0), activity.imageStickers.get(0).getImageStickerImage());
        assertEquals("file://" + PHOTOS.get(1), activity.imageStickers.get(1).getImageStickerImage());

        // Tapping a picked photo again unselects it and puts slot 0's template image back, while
        // slot 1 keeps photo b.
        click(grid, 0);
        assertEquals("offline/sample_1.png", activity.imageStickers.get(0).getImageStickerImage());
        assertEquals("file://" + PHOTOS.get(1), activity.imageStickers.get(1).getImageStickerImage());
        // Unselecting photo b as well leaves nothing picked, and the empty view shows; picking
        // photo c hides it again.
        click(grid, 1);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        click(grid, 2);
        assertEquals(View.GONE, emptyView.getVisibility());

        activity.findViewById(R.id.btnNext).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        ArrayList<String> chosen = result.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION);
        assertEquals(1, chosen.size());
        assertEquals(PHOTOS.get(2), chosen.get(0));
        Card filled = (Card) result.getSerializableExtra("bg_image_res");
        // Photo c went into slot 0, the first free slot, and is marked modified; slot 1 is back to
        // its template image and not modified.
        assertEquals("file://" + PHOTOS.get(2), filled.getImageStickerJson().get(0).getImageStickerImage());
        assertTrue(filled.getImageStickerJson().get(0).isModified());
        assertEquals("offline/sample_2.png", filled.getImageStickerJson().get(1).getImageStickerImage());
        assertFalse(filled.getImageStickerJson().get(1).isModified());
    }

    @Test
    public void cameraOptionKeepsTheGridAndThePreselectedPhotos() throws Exception {
        PHOTOS.clear();
        PHOTOS.add(photo("d"));
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // No Card is passed; the camera option is on and every photo is preselected.
        Intent intent = new Intent().putExtra(PhotoPickerActivity.PARAM_SHOW_CAMERA, true)
                .putStringArrayListExtra(PhotoPickerActivity.PARAM_SELECTED, new ArrayList<>(PHOTOS));
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();

        // The grid holds only the one photo, so the camera option adds no cell to it.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        activity.findViewById(R.id.btnNext).performClick();
        // With nothing changed, Next returns the preselected paths as they came in.
        assertEquals(PHOTOS, shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION));
    }
}
