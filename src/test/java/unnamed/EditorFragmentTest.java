/*
 * Builds card templates in code and opens them in EditorActivity through the intent's bundle. It
 * then drives the editor's sticker views, buttons, layer list, text panel and pickers to check
 * drawing, undo/redo, locking and saving. Every test first calls open, which sets the activity and
 * editor fields the helpers rely on. view, centre and touch address the three StickerView
 * containers by id and send raw touch events at a sticker's mapped centre. Work posted to the main
 * looper is awaited with waitFor. Saved designs are read back through CardStore, whose first card
 * is the design's re-edit row.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nra.biodatamaker.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.ShareImgActivity;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The card editor: a template from the intent is drawn, edited, undone/redone and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorFragmentTest {
    /**
     * JUnit deletes this folder after each test. The PNGs used as photo, logo, frame and picked
     * images are written here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private EditorActivity activity;
    private EditorFragment editor;

    private String png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** Background colour and a text; with pictures: a photo and two logos from files. */
    private Card template(boolean pictures) throws Exception {
        Card card = new Card();
        // Card units. Sticker positions below, and the x values tests read back through
        // toTextEntity, are in these units rather than screen pixels.
        card.setWidth(600f);
        card.setHeight(1000f);
        card.setIsOffline(1);
        BackgroundJson bg = new BackgroundJson();
        // Red, which the open and save tests read back as Color.RED.
        bg.setBackgroundColor("#FF0000");
        card.setBackgroundJson(bg);
        ArrayList<ImageSticker> images = new ArrayList<>();
        ArrayList<LogoSticker> logos = new ArrayList<>();
        card.setImageStickerJson(images);
        card.setStickerJson(logos);
        ArrayList<TextSticker> texts = new ArrayList<>();
        TextSticker text = new TextSticker();
        text.setText("Jane Doe");
        text.setSize(60f);
        text.setColor("#000000");
        text.setXPos(50f); text.setYPos(600f); text.setAngle(0d);
        text.setShadowColor("#000000"); text.setShadowDistance(0f); text.setOpacity(100);
        text.setLatter_spacing(0f); text.setLine_spacing(0f);
        texts.add(text);
        card.setTextJson(texts);
        // Without pictures, the image and logo lists stay empty but are still set, not null.
        if (!pictures) return card;
        ImageSticker photo = new ImageSticker();
        photo.setImageStickerImage(png("photo.png", Color.BLUE));
        photo.setXPos(10); photo.setYPos(10); photo.setWidth(200); photo.setHeight(100);
        images.add(photo);

        // Two green 80x40 logos at x 100 and 200, y 300. Index 1 is the one the move, lock and
        // replace tests use.
        for (int i = 0; i < 2; i++) {
            LogoSticker logo = new LogoSticker();
            logo.setStickerImage(png("logo" + i + ".png", Color.GREEN));
            logo.setXPos(100 + 100 * i); logo.setYPos(300); logo.setWidth(80); logo.setHeight(40);
            logos.add(logo);
        }
        return card;
    }

    /**
     * Idles the main looper every 10 ms until done holds or 10 s pass, then idles once more. It
     * returns nothing, so a timeout only shows as a failing assertion afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void open(Card card) {
        Bundle bundle = new Bundle();
        // The card goes into the bundle as a Serializable under json_obj. The two ints are passed
        // as fixed values.
        bundle.putSerializable("json_obj", card);
        bundle.putInt("re_edit_id", -1);
        bundle.putInt("is_custom_design", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("bundle", bundle);
        // setup() takes the activity through create, start and resume, so the editor fragment is
        // already added when it is looked up.
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The fragment is found by using its class name as the tag.
        editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        // Idling runs the posted work that draws the template before tests read the views.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The generic findViewById lets the result be used as a StickerView for the three container
     * ids.
     */
    private StickerView view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void opensTheTemplateWithItsBackgroundStickersAndTexts() throws Exception {
        open(template(true));
        View bg = activity.findViewById(R.id.bgImageView);
        // The template's hex colour becomes the background view's ColorDrawable.
        assertEquals(Color.RED, ((ColorDrawable) bg.getBackground()).getColor());
        assertEquals(1, view(R.id.stickerContainer).getStickerCount());
        assertEquals(2, view(R.id.logoContainer).getStickerCount());
        assertEquals(1, view(R.id.textContainer).getStickerCount());
        assertEquals("Jane Doe", view(R.id.textContainer).getAllSticker().get(0).getText());
        // A freshly opened template has nothing in its history, so undo and redo both start
        // disabled.
        assertFalse(activity.findViewById(R.id.btnUndo).isEnabled());
        assertFalse(activity.findViewById(R.id.btnRedo).isEnabled());
    }

    /**
     * Maps the sticker's local middle through its matrix, giving the view coordinate a touch must
     * hit to grab it.
     */
    private float[] centre(Sticker sticker) {
        float[] c = new float[2];
        sticker.matrix.mapPoints(c, new float[]{sticker.getWidth() / 2f, sticker.getHeight() / 2f});
        return c;
    }

    private void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The event is recycled after
        // dispatch because obtain takes it from a pool.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void movedLogoIsUndoneAndRedone() throws Exception {
        open(template(true));
        StickerView logos = view(R.id.logoContainer);
        Sticker logo = logos.getAllSticker().get(1);
        // toTextEntity turns the sticker back into its card-unit entity, so x values compare in
        // card units.
        float x0 = logos.toTextEntity(logo).getXPos();
        float[] c = centre(logo);
        touch(logos, android.view.MotionEvent.ACTION_DOWN, c[0], c[1]);
        // A drag of 60 by 20 view pixels from the centre. The logo's card x must then grow by more
        // than 1.
        touch(logos, android.view.MotionEvent.ACTION_MOVE, c[0] + 60, c[1] + 20);
        touch(logos, android.view.MotionEvent.ACTION_UP, c[0] + 60, c[1] + 20);
        View undo = activity.findViewById(R.id.btnUndo), redo = activity.findViewById(R.id.btnRedo);
        // The move is recorded only after the touch ends, so undo becoming enabled is the signal.
        waitFor(undo::isEnabled);
        float x1 = logos.toTextEntity(logos.getAllSticker().get(1)).getXPos();
        assertTrue(x1 > x0 + 1);

        undo.performClick();
        waitFor(redo::isEnabled);
        assertEquals(2, logos.getStickerCount());
        // Looked up by id rather than through the earlier object. The 0.5 tolerance covers
        // rounding between view pixels and card units.
        assertEquals(x0, logos.toTextEntity(logos.findStickerById(logo.id)).getXPos(), 0.5f);
        // Only one step was recorded, so after undoing it there is nothing left to undo.
        assertFalse(undo.isEnabled());

        redo.performClick();
        waitFor(undo::isEnabled);
        assertEquals(x1, logos.toTextEntity(logos.findStickerById(logo.id)).getXPos(), 0.5f);
        assertFalse(redo.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheCardImageAndAReEditRowThenOpensTheShareScreen() throws Exception {
        // No pictures, so only the red background and one text are drawn.
        open(template(false));
        // Granted before the click so the save runs without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnSave).performClick();
        // Saving ends by starting ShareImgActivity, so waiting for that start also covers writing
        // the image file.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareImgActivity.class.getName(), share.getComponent().getClassName());
        // The file is a real PNG under native graphics mode, so javax.imageio can decode it for a
        // pixel check.
        java.awt.image.BufferedImage saved = javax.imageio.ImageIO.read(new File(share.getStringExtra("img_path")));
        // A pixel 3 in from the bottom-right corner, away from the text at the left, must show the
        // background colour.
        assertEquals(Color.RED, saved.getRGB(saved.getWidth() - 3, saved.getHeight() - 3));

        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        assertEquals(1, store.getCards().size());
        Card row = store.getCards().get(0);
        assertEquals("Jane Doe", row.getTextJson().get(0).getText());

        // saving again updates the same row
        activity.findViewById(R.id.btnSave).performClick();
        // getNextStartedActivity above consumed the first start, so this peek only sees the second
        // save's start.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(1, store.getCards().size());
        // The second save keeps the same re-edit id, so it updated the row instead of adding one.
        assertEquals(row.getReEdit_Id(), store.getCards().get(0).getReEdit_Id());
    }

    @Test
    public void layerDragReordersTheLogosAndIsUndoneRedoneAndSaved() throws Exception {
        open(template(true));
        StickerView logos = view(R.id.logoContainer);
        // Canvas order is bottom first: index 0 is drawn under index 1.
        int bottom = logos.getAllSticker().get(0).id, top = logos.getAllSticker().get(1).id;
        activity.findViewById(R.id.btnLayer).performClick();
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.layerListView);
        // Row holders exist only after a layout pass, so both rows are awaited before their
        // holders are used.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        LayerAdapter adapter = (LayerAdapter) list.getAdapter();
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // the list shows the top logo first; the touch helper moves it one row down and drops it
        TouchHelperCallback callback = new TouchHelperCallback(adapter);
        // onMove and clearView are the callbacks ItemTouchHelper calls during a drag and at its
        // drop. Calling them directly moves row 0 to row 1 and then commits the drop, with no
        // touch events.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, list.findViewHolderForAdapterPosition(1));
        View undo = activity.findViewById(R.id.btnUndo), redo = activity.findViewById(R.id.btnRedo);
        waitFor(undo::isEnabled);
        // After the drop, the former top logo is first in the canvas list, which means it is now
        // drawn at the bottom.
        assertEquals(top, logos.getAllSticker().get(0).id);

        undo.performClick();
        waitFor(redo::isEnabled);
        assertEquals(bottom, logos.getAllSticker().get(0).id);

        redo.performClick();
        waitFor(undo::isEnabled);
        assertEquals(top, logos.getAllSticker().get(0).id);
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        // The reorder is also written to the re-edit row. Its first saved logo must be the one now
        // at the bottom.
        waitFor(() -> store.getCards().size() == 1 && store.getCards().get(0).getStickerJson().get(0).getId() == top);
        assertEquals(Integer.valueOf(top), store.getCards().get(0).getStickerJson().get(0).getId());
    }

    /** Waits for the saved design, then: it, the canvas (bottom first) and the layers list (top first) hold these logos, logo id at card x. */
    private void assertLogos(int id, float x, Integer... bottomToTop) throws Exception {
        StickerView logos = view(R.id.logoContainer);
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        ArrayList<Integer> saved = new ArrayList<>(), drawn = new ArrayList<>(), listed = new ArrayList<>();
        // A one-element array so the waitFor lambda can write the saved x that the asserts read
        // later.
        float[] savedX = new float[1];
        waitFor(() -> {
            saved.clear();
            // With no saved card yet there are no logos, so the wait keeps polling instead of
            // failing on get(0).
            for (LogoSticker logo : store.getCards().isEmpty() ? new ArrayList<LogoSticker>() : store.getCards().get(0).getStickerJson()) {
                saved.add(logo.getId());
                if (logo.getId() == id) savedX[0] = logo.getXPos();
            }
            // The wait ends only when both the saved order and logo id's saved x match.
            return saved.equals(java.util.Arrays.asList(bottomToTop)) && Math.abs(savedX[0] - x) < 0.5f;
        });
        for (Sticker sticker : logos.getAllSticker()) drawn.add(sticker.id);
        // Inserting at 0 reverses editor.stickerList, so it can be compared in bottom-to-top order
        // with the canvas and the saved row.
        for (Sticker sticker : editor.stickerList) listed.add(0, sticker.id);
        assertEquals(java.util.Arrays.asList(bottomToTop), saved);
        assertEquals(saved, drawn);
        assertEquals(saved, listed);
        assertEquals(x, savedX[0], 0.5f);
        // drawn.indexOf(id) finds the logo on the canvas by id, and its card x is checked as well
        // as the saved one.
        assertEquals(x, logos.toTextEntity(logos.getAllSticker().get(drawn.indexOf(id))).getXPos(), 0.5f);
    }

    @Test
    public void undoAndRedoAfterALayerReorderKeepEachLogosSlot() throws Exception {
        Card card = template(true);
        LogoSticker third = new LogoSticker();
        third.setStickerImage(png("logo2.png", Color.CYAN));
        card.getStickerJson().add(third);
        for (int i = 0; i < 3; i++) { // overlapping, each one's middle uncovered
            LogoSticker logo = card.getStickerJson().get(i);
            // x is 50, 200 and 350 with width 200, so neighbours overlap by 50 units. b's x of 200
            // is the value assertLogos checks.
            logo.setXPos(50 + 150 * i); logo.setYPos(300 + 40 * i); logo.setWidth(200); logo.setHeight(80);
        }
        open(card);
        StickerView logos = view(R.id.logoContainer);
        // a, b and c in canvas order, bottom to top.
        int a = logos.getAllSticker().get(0).id, b = logos.getAllSticker().get(1).id, c = logos.getAllSticker().get(2).id;
        // the layers list shows c, b, a; a is dragged one row up, over b
        activity.findViewById(R.id.btnLayer).performClick();
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.layerListView);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        TouchHelperCallback callback = new TouchHelperCallback((LayerAdapter) list.getAdapter());
        // Row 2 is a. Moving it to row 1 makes the list c, a, b, so the canvas becomes b, a, c.
        callback.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, list.findViewHolderForAdapterPosition(1));
        assertLogos(b, 200, b, a, c);

        // b, now at the bottom, is dragged away (nothing selected: no handles over it)
        logos.clearSelection();
        // Index 0 is now b, and its centre lies outside a's span, so the touch grabs b.
        float[] p = centre(logos.getAllSticker().get(0));
        touch(logos, android.view.MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(logos, android.view.MotionEvent.ACTION_MOVE, p[0] + 60, p[1] + 20);
        touch(logos, android.view.MotionEvent.ACTION_UP, p[0] + 60, p[1] + 20);
        float moved = logos.toTextEntity(logos.getAllSticker().get(0)).getXPos();
        // b started at card x 200, so a 60-pixel drag must move it past 201.
        assertTrue(moved > 201);
        assertLogos(b, moved, b, a, c);

        View undo = activity.findViewById(R.id.btnUndo), redo = activity.findViewById(R.id.btnRedo);
        // The history holds the reorder and then the move. The first undo returns b to x 200, and
        // the second restores the order a, b, c. The two redos replay both steps in order.
        undo.performClick();
        assertLogos(b, 200, b, a, c);
        undo.performClick();
        assertLogos(b, 200, a, b, c);
        redo.performClick();
        assertLogos(b, 200, b, a, c);
        redo.performClick();
        assertLogos(b, moved, b, a, c);
    }

    @Test
    public void lockedStickersDoNotMove() throws Exception {
        open(template(true));
        StickerView logos = view(R.id.logoContainer);
        Sticker logo = logos.getAllSticker().get(1);
        float x0 = logos.toTextEntity(logo).getXPos();
        // With lock pressed, the same drag used in the move test must leave the logo's card x
        // within 0.01.
        activity.findViewById(R.id.btnLock).performClick();
        float[] c = centre(logo);
        touch(logos, android.view.MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(logos, android.view.MotionEvent.ACTION_MOVE, c[0] + 60, c[1] + 20);
        touch(logos, android.view.MotionEvent.ACTION_UP, c[0] + 60, c[1] + 20);
        assertEquals(x0, logos.toTextEntity(logo).getXPos(), 0.01f);
    }

    @Test
    public void backgroundSwatchAndTextAlignmentAreUndoneAndRedone() throws Exception {
        open(template(false));
        View bg = activity.findViewById(R.id.bgImageView);
        StickerView texts = view(R.id.textContainer);
        TextStickerData text = (TextStickerData) texts.getAllSticker().get(0);
        View undo = activity.findViewById(R.id.btnUndo), redo = activity.findViewById(R.id.btnRedo);
        // The third swatch. Child 2 of the listed swatches is expected to give this same colour.
        int swatch = ColorConstants.BACKGROUND_COLORS[2];
        activity.findViewById(R.id.btnBackground).performClick();
        // Idles so the background panel is shown and its list laid out before a child is clicked.
        shadowOf(getMainLooper()).idle();
        ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.listAllFont)).getChildAt(2).performClick();
        waitFor(undo::isEnabled);
        assertEquals(swatch, ((ColorDrawable) bg.getBackground()).getColor());

        // tapping the text opens the text panel; its alignment page right-aligns it
        float[] c = centre(text);
        // A down and up with no move counts as a tap, which opens the text panel for this sticker.
        touch(texts, android.view.MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(texts, android.view.MotionEvent.ACTION_UP, c[0], c[1]);
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(TextEditorFragment.class.getName()) != null
                && ((TextEditorFragment) fm.findFragmentByTag(TextEditorFragment.class.getName())).panelHolder != null);
        TextEditorFragment panel = (TextEditorFragment) fm.findFragmentByTag(TextEditorFragment.class.getName());
        ((android.support.v4.view.ViewPager) panel.getView().findViewById(R.id.pagerTextTools)).setCurrentItem(6, false);
        waitFor(() -> panel.panelHolder.activeFragment instanceof TextAlignmentFragment
                && panel.panelHolder.activeFragment.getView() != null);
        panel.panelHolder.activeFragment.getView().findViewById(R.id.btnRightAlignment).performClick();
        // Right alignment is stored as 3. The undo below returns it to 2, its value before this
        // change.
        assertEquals(3, (int) text.getTextAlign());
        // the change is recorded, then saved to the design's re-edit row
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        // The alignment reaches the saved row asynchronously, so the test waits until it reads 3
        // there.
        waitFor(() -> store.getCards().size() == 1 && Integer.valueOf(3).equals(store.getCards().get(0).getTextJson().get(0).getTextAlign()));
        assertEquals(Integer.valueOf(3), store.getCards().get(0).getTextJson().get(0).getTextAlign());

        // Undo runs newest first: the alignment is reverted, and then the swatch.
        undo.performClick();
        waitFor(redo::isEnabled);
        assertEquals(2, (int) ((TextStickerData) texts.getAllSticker().get(0)).getTextAlign());
        undo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.RED, ((ColorDrawable) bg.getBackground()).getColor());

        // Redo replays oldest first: the swatch comes back before the right alignment.
        redo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(swatch, ((ColorDrawable) bg.getBackground()).getColor());
        redo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, (int) ((TextStickerData) texts.getAllSticker().get(0)).getTextAlign());
    }

    @Test
    public void stickerFromThePickerAndANewTextAreUndoneAndRedone() throws Exception {
        open(template(false));
        StickerView logos = view(R.id.logoContainer), texts = view(R.id.textContainer);
        View undo = activity.findViewById(R.id.btnUndo), redo = activity.findViewById(R.id.btnRedo);
        activity.findViewById(R.id.btnSticker).performClick();
        // btnSticker starts the portrait sticker picker for a result. Answering it with an
        // img_path adds one logo and enables undo.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.ui.fragment.sticker.new_ui.StickerActivityPortrait.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("img_path", png("star.png", Color.YELLOW)));
        waitFor(undo::isEnabled);
        assertEquals(1, logos.getStickerCount());
        // The text is added through the editor's callback, and the saved row then holds two text
        // entries.
        editor.onTextSubmitted(false, "Hello");
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        waitFor(() -> store.getCards().size() == 1 && store.getCards().get(0).getTextJson().size() == 2);
        assertEquals(2, texts.getStickerCount());

        // Undo removes the new text first and then the picked sticker, leaving nothing to undo.
        undo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, texts.getStickerCount());
        undo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, logos.getStickerCount());
        assertFalse(undo.isEnabled());

        redo.performClick();
        // Redo re-adds the sticker and then the text, in the order they were first made.
        waitFor(() -> logos.getStickerCount() == 1);
        assertEquals(1, logos.getStickerCount());
        redo.performClick();
        waitFor(() -> texts.getStickerCount() == 2);
        assertEquals("Hello", texts.getAllSticker().get(1).getText());
    }

    /** Chooses "Choose Image" in the open options dialog, picks a new picture and accepts the crop screen. */
    private void chooseAndCropAPhoto() throws Exception {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The name includes nanoTime so that calling this twice in one test writes different files
        // in the temporary folder.
        shadow.receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse(png("new" + System.nanoTime() + ".png", Color.MAGENTA))));
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult consumes what it returns, so the non-null crop intent is
        // kept in the array once it is seen.
        waitFor(() -> (crop[0] = shadow.getNextStartedActivityForResult()) != null);
        // The crop screen is built from that intent and its Done button clicked. Its result code
        // and intent are then delivered to the editor as the crop answer.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop[0].intent).setup().get();
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropRoot.getChildAt(0)).getChildAt(2).performClick(); // toolbar: Cancel, title, Done
        shadow.receiveResult(crop[0].intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void photoFromTheLogoPanelReplacesTheTappedLogoAndAddNewAddsOne() throws Exception {
        open(template(true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StickerView logos = view(R.id.logoContainer);
        Sticker logo = logos.getAllSticker().get(1);
        float[] c = centre(logo);
        touch(logos, android.view.MotionEvent.ACTION_DOWN, c[0], c[1]);
        // A tap on logo index 1 selects it, so the logo panel's photo action applies to that logo.
        touch(logos, android.view.MotionEvent.ACTION_UP, c[0], c[1]);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btnAddToGallery).performClick();
        shadowOf(getMainLooper()).idle();
        chooseAndCropAPhoto();
        // The cropped file name contains U_Crop_Image_. Replacing the image keeps the logo count
        // at 2.
        waitFor(() -> logo.imagePath.contains("U_Crop_Image_"));
        assertTrue(logo.imagePath.contains("U_Crop_Image_"));
        assertEquals(2, logos.getStickerCount());

        // "Add new" > "Add Image" then adds a logo rather than replacing one
        activity.findViewById(R.id.btnAddNew).performClick();
        shadowOf(getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        chooseAndCropAPhoto();
        // This time a logo is added rather than replaced, so the count becomes 3.
        waitFor(() -> logos.getStickerCount() == 3);
        assertEquals(3, logos.getStickerCount());
    }

    @Test
    public void shadowSliderKeepsTheTextsShadowColour() throws Exception {
        Card card = template(false);
        // A red shadow colour set in the template, which the slider change must keep.
        card.getTextJson().get(0).setShadowColor("#FF0000");
        open(card);
        StickerView texts = view(R.id.textContainer);
        // Makes the text current, so the shadow-distance change applies to it.
        texts.setCurrentSticker(texts.getAllSticker().get(0).id);
        editor.onShadowDistanceChanged(5f);
        // Changing the distance must leave the current text's shadow colour red.
        assertEquals(Color.RED, ((TextStickerData) texts.getCurrentSticker()).shadowColor);
    }

    @Test
    public void aTemplateAppliedAgainWithoutFrameDropsTheEarlierFrame() throws Exception {
        Card card = template(false);
        FrameJson frame = new FrameJson();
        frame.setFrameImage(png("frame.png", Color.BLACK));
        card.setFrameJson(frame);
        open(card);
        // the view is made again, for a card without frame
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching and reattaching rebuilds the fragment's view from templateJson, whose frame is
        // removed in between.
        fm.beginTransaction().detach(editor).commitNow();
        editor.templateJson.setFrameJson(null);
        fm.beginTransaction().attach(editor).commitNow();
        // Saves through the static helper with a small blank bitmap. The stored row's frame must
        // no longer name the earlier frame file.
        EditorFragment.saveCardImage(editor, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "card.png");
        assertEquals("", new CardStore(RuntimeEnvironment.getApplication()).getCards().get(0).getFrameJson().getFrameImage());
    }
}
