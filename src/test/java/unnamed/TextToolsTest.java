/*
 * Exercises the editor's text tools on a card that starts with one text layer. open builds the
 * editor and waits until the text container holds that sticker. tapText sends a down and an up at
 * the sticker's centre, which opens the text panel. page switches the panel's pager and returns
 * the fragment shown, while dialog and submit drive the text dialog found by its class-name tag.
 * Tests check each change on the drawn sticker and, where the card is saved, in the card JSON read
 * back from the store; the last two run in landscape.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditorActivity;
import com.ui.view.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The text panel and the text dialog in the editor: each tool changes the selected text as drawn
 * and in the card JSON the editor saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextToolsTest {

    private EditorActivity activity;
    private EditorFragment editor;
    /**
     * Set at the end of open; until then texts() looks the container up again on every call.
     */
    private StickerView texts;

    @Before
    public void open() throws Exception {
        Card card = new Card();
        card.setWidth(600f);
        card.setHeight(1000f);
        card.setIsOffline(1);
        BackgroundJson bg = new BackgroundJson();
        bg.setBackgroundColor("#FFFFFF");
        card.setBackgroundJson(bg);
        ArrayList<TextSticker> list = new ArrayList<>();
        // The only text layer: size 60, black, fully opaque, placed at 50, 600 with no rotation.
        // The colour test expects this black to come back after undo.
        TextSticker text = new TextSticker();
        text.setText("Jane Doe");
        text.setSize(60f);
        text.setColor("#000000");
        text.setOpacity(100);
        text.setXPos(50f);
        text.setYPos(600f);
        text.setAngle(0d);
        list.add(text);
        card.setTextJson(list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("json_obj", card);
        bundle.putInt("re_edit_id", -1);
        bundle.putInt("is_custom_design", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("bundle", bundle);
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        // Stickers are added after setup, so the container is polled until it exists and holds
        // exactly one text.
        EditorFragmentTest.waitFor(() -> texts() != null && texts().getStickerCount() == 1);
        texts = texts();
    }

    private StickerView texts() {
        return activity.findViewById(R.id.textContainer);
    }

    /** Taps the card's text, which opens the text panel on it. */
    private TextStickerData tapText() throws Exception {
        // getMappedCenterPoint gives the sticker's centre in the container's coordinates, where
        // the touch must land to hit it.
        TextStickerData sticker = (TextStickerData) texts.getAllSticker().get(0);
        PointF centre = new PointF();
        sticker.getMappedCenterPoint(centre, new float[2], new float[2]);
        // A down then an up at the same point counts as a tap on the sticker; each event is
        // recycled after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, centre.x, centre.y, 0);
            texts.dispatchTouchEvent(event);
            event.recycle();
        }
        // The panel fragment and its panelHolder appear at different times after the tap, so both
        // are waited for.
        EditorFragmentTest.waitFor(() -> panel() != null && panel().panelHolder != null);
        return sticker;
    }

    private TextEditorFragment panel() {
        return (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(TextEditorFragment.class.getName());
    }

    /**
     * The pager jumps without animation. Waiting for the active fragment, its view and the current
     * index ensures the fragment returned belongs to index and has its views.
     */
    private Fragment page(int index) throws Exception {
        ViewPager pager = panel().getView().findViewById(R.id.pagerTextTools);
        pager.setCurrentItem(index, false);
        EditorFragmentTest.waitFor(() -> panel().panelHolder.activeFragment != null
                && panel().panelHolder.activeFragment.getView() != null
                && pager.getCurrentItem() == index);
        return panel().panelHolder.activeFragment;
    }

    private EditTextDialogFragment dialog() {
        return (EditTextDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditTextDialogFragment.class.getName());
    }

    /**
     * Types into the dialog, presses OK and waits until the dialog fragment is gone, so the edit
     * has been applied by the time it returns.
     */
    private void submit(String text) throws Exception {
        EditorFragmentTest.waitFor(() -> dialog() != null && dialog().getDialog() != null);
        ((EditText) dialog().getDialog().findViewById(R.id.ipText)).setText(text);
        dialog().getDialog().findViewById(R.id.btnOk).performClick();
        EditorFragmentTest.waitFor(() -> dialog() == null);
    }

    @Test
    public void textDialogEditsTheSelectedTextAndAddsNewOnes() throws Exception {
        tapText();
        // Page 0 holds the edit button; with the text selected, the dialog opens filled with that
        // text.
        page(0).getView().findViewById(R.id.btnEditText).performClick();
        EditorFragmentTest.waitFor(() -> dialog() != null && dialog().getDialog() != null);
        assertEquals("Jane Doe", ((EditText) dialog().getDialog().findViewById(R.id.ipText)).getText().toString());
        submit("John Roe");
        assertEquals(1, texts.getStickerCount());
        assertEquals("John Roe", texts.getAllSticker().get(0).getText());

        // with nothing selected the button asks for a new text; an empty one is refused
        texts.clearSelection();
        page(0).getView().findViewById(R.id.btnEditText).performClick();
        // The empty submission leaves the count at 1; the next, non-empty one adds a second text
        // at index 1.
        submit("");
        assertEquals(1, texts.getStickerCount());
        page(0).getView().findViewById(R.id.btnEditText).performClick();
        submit("Hello");
        assertEquals(2, texts.getStickerCount());
        assertEquals("Hello", texts.getAllSticker().get(1).getText());
    }

    @Test
    public void toolPagesChangeTheTextAndTheSavedCard() throws Exception {
        TextStickerData sticker = tapText();

        // Page 1 lists three fonts. Tapping the third sets the sticker's fontName to that font's
        // path and its paint to the very same Typeface object.
        RecyclerView fonts = page(1).getView().findViewById(R.id.listAllFont);
        EditorFragmentTest.waitFor(() -> fonts.getAdapter().getItemCount() == 3
                && fonts.findViewHolderForAdapterPosition(2) != null);
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        String font = ((FontListFragment) page(1)).fonts.get(2).path;
        assertEquals(font, sticker.fontName);
        assertSame(((FontListFragment) page(1)).fonts.get(2).typeface, sticker.textPaint.getTypeface());

        ((SeekBar) page(2).getView().findViewById(R.id.sbControl)).setProgress(12);
        ((SeekBar) page(3).getView().findViewById(R.id.sbControl)).setProgress(40);
        ((SeekBar) page(4).getView().findViewById(R.id.sbControl)).setProgress(20);
        ((SeekBar) page(5).getView().findViewById(R.id.sbControl)).setProgress(8);
        page(6).getView().findViewById(R.id.btnRightAlignment).performClick();

        // Pages 2 to 5 set shadow distance 12, opacity 40, letter spacing 20 and line spacing 8,
        // and page 6 aligns right. Opacity 40 becomes paint alpha round(40 × 2.55) = 102, letter
        // spacing 20 becomes 0.2 on the paint, and right alignment is stored as 3.
        assertEquals(12f, sticker.shadowDistance, 0f);
        assertEquals(Math.round(40 * 2.55f), sticker.textPaint.getAlpha());
        assertEquals(0.2f, sticker.textPaint.getLetterSpacing(), 0.001f);
        assertEquals(3, (int) sticker.getTextAlign());

        // saveCardImage stores the card with a small bitmap, and the newest stored card is read
        // back. Its text JSON keeps the slider values (opacity 40, letter spacing 20, line spacing
        // 8), not the paint's scaled ones.
        EditorFragment.saveCardImage(editor, Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888), "card_test");
        ArrayList<Card> saved = new CardStore(activity).getCards();
        TextSticker json = saved.get(saved.size() - 1).getTextJson().get(0);
        assertEquals(font, json.getFontName());
        assertEquals(12f, json.getShadowDistance(), 0f);
        assertEquals(40, (int) json.getOpacity());
        assertEquals(20f, json.getLatter_spacing(), 0f);
        assertEquals(8f, json.getLine_spacing(), 0f);
        assertEquals(3, (int) json.getTextAlign());
        assertNotNull(json.getValues());
    }

    @Test
    public void fontPageShowsEachFontOnceWhenItsViewComesBack() throws Exception {
        tapText();
        // Waits until the first font list has its layout manager before leaving the page.
        RecyclerView first = page(1).getView().findViewById(R.id.listAllFont);
        EditorFragmentTest.waitFor(() -> first.getLayoutManager() != null);
        page(5); // two pages away: the font page's view is destroyed, the fragment kept
        RecyclerView fonts = page(1).getView().findViewById(R.id.listAllFont);
        EditorFragmentTest.waitFor(() -> fonts.getLayoutManager() != null);
        // The rebuilt view must still list three fonts, not the same fonts added a second time.
        assertEquals(3, fonts.getAdapter().getItemCount());
    }

    @Test
    public void colorPageRecolorsTheTextAndUndoRevertsIt() throws Exception {
        tapText();
        page(7).getView().findViewById(R.id.btnColorPicker).performClick();
        // the picker's swatch grid: the fifth swatch is red
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(4).performClick();
        // The new colour is drawn at once. The stored card is polled because it is written later,
        // and its JSON holds the colour as a hex string.
        assertEquals(Color.RED, ((TextStickerData) texts.getAllSticker().get(0)).textPaint.getColor());
        CardStore store = new CardStore(activity);
        EditorFragmentTest.waitFor(() -> store.getCards().size() == 1 && "#FF0000".equals(store.getCards().get(0).getTextJson().get(0).getColor()));

        // Undo becomes enabled only once the change has been recorded, so it is waited for;
        // undoing brings back the starting black.
        View undo = activity.findViewById(R.id.btnUndo);
        EditorFragmentTest.waitFor(undo::isEnabled);
        undo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.BLACK, ((TextStickerData) texts.getAllSticker().get(0)).textPaint.getColor());
    }

    @Test
    public void quoteListFillsTheTextDialog() throws Exception {
        tapText();
        page(0).getView().findViewById(R.id.btnEditText).performClick();
        EditorFragmentTest.waitFor(() -> dialog() != null && dialog().getDialog() != null);
        // The clear button here starts the quote list in the host activity, carried as a
        // QuoteListFragment extra.
        dialog().getDialog().findViewById(R.id.btnClear).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof QuoteListFragment);

        // The started intent is built into a real host, and tapping the first quote sets RESULT_OK
        // there. That result is fed back to the editor as the answer to its request.
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, started).setup().get();
        RecyclerView quotes = host.findViewById(R.id.listQuotes);
        EditorFragmentTest.waitFor(() -> quotes.findViewHolderForAdapterPosition(0) != null);
        quotes.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity result = shadowOf(host);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
        shadowOf(getMainLooper()).idle();

        // The chosen quote lands in the input of the dialog, which is still open.
        assertEquals("Quality is remembered long after the price is forgotten.",
                ((EditText) dialog().getDialog().findViewById(R.id.ipText)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeToolOpensOverThePanelAndCancelsBack() throws Exception {
        TextStickerData sticker = tapText();
        // In landscape the tools are a row of buttons. Child 3 opens the opacity page as its own
        // fragment, whose slider is vertical and sets the sticker's opacity directly (30 gives
        // 30).
        ViewGroup tools = panel().getView().findViewById(R.id.layTextTools);
        tools.getChildAt(3).performClick();
        EditorFragmentTest.waitFor(() -> opacityPage() != null && opacityPage().getView() != null);

        SeekBar slider = opacityPage().getView().findViewById(R.id.sbControl);
        assertTrue(slider instanceof VerticalSeekBar);
        slider.setProgress(30);
        assertEquals(30, sticker.getOpacity());

        // Cancel removes the opacity page and brings the panel back with its tool row.
        opacityPage().getView().findViewById(R.id.btnCancel).performClick();
        EditorFragmentTest.waitFor(() -> opacityPage() == null && panel().getView() != null);
        assertNotNull(panel().getView().findViewById(R.id.layTextTools));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void fontListReopensOnTheTextsFont() throws Exception {
        ColorConstants.selectedFontIndex = 0; // static, may be left over from another test
        tapText();
        ((ViewGroup) panel().getView().findViewById(R.id.layTextTools)).getChildAt(1).performClick();
        // Picking the third font, cancelling, then reopening the list must show that row in the
        // accent colour.
        fontList().findViewHolderForAdapterPosition(2).itemView.performClick();
        fontPage().getView().findViewById(R.id.btnCancel).performClick();
        EditorFragmentTest.waitFor(() -> fontPage() == null && panel().getView() != null);

        ((ViewGroup) panel().getView().findViewById(R.id.layTextTools)).getChildAt(1).performClick();
        TextView row = fontList().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.previewText);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), row.getCurrentTextColor());
    }

    /**
     * Waits until the font page exists, has a view and has bound its third row, so callers can
     * click or read it.
     */
    private RecyclerView fontList() throws Exception {
        EditorFragmentTest.waitFor(() -> fontPage() != null && fontPage().getView() != null
                && ((RecyclerView) fontPage().getView().findViewById(R.id.listAllFont)).findViewHolderForAdapterPosition(2) != null);
        return fontPage().getView().findViewById(R.id.listAllFont);
    }

    private FontListFragment fontPage() {
        return (FontListFragment) activity.getSupportFragmentManager().findFragmentByTag(FontListFragment.class.getName());
    }

    private OpacityFragment opacityPage() {
        return (OpacityFragment) activity.getSupportFragmentManager().findFragmentByTag(OpacityFragment.class.getName());
    }
}
