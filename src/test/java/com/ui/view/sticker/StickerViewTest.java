/*
 * Exercises StickerView directly: setUp lays it out at 1000x500, records listener callbacks into
 * events as "name id" strings, adds one red 150x100 card sticker with id 7 and draws once. Tests
 * send single-pointer MotionEvents through dispatchTouchEvent, then check the card-space export
 * from toImageEntity, the sticker's current size, angle or matrix, and the recorded events. The
 * taps place the corner icons: delete at the top-left (80,60), flip at the top-right (380,60),
 * rotate at the bottom-left and zoom at the bottom-right.
 */
package com.ui.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawableSticker;
import unnamed.ImageSticker;
import unnamed.Sticker;

/**
 * The sticker canvas: a sticker placed at card coordinates (card 500x250 shown 1000x500, so one
 * card unit is 2 px) is moved, zoomed, turned, flipped and deleted by touches and its corner icons.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private StickerView view;
    private Sticker sticker;
    /**
     * Filled by Recorder in call order, so tests can compare the exact sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new StickerView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 500);
        // The listener is set before the sticker is added, so "added 7" is recorded.
        view.onStickerOperationListener = new Recorder();
        sticker = new DrawableSticker(new ColorDrawable(Color.RED), 150, 100);
        // Set before adding, so toImageEntity exports it as the image.
        sticker.imagePath = "file:///logo.png";
        // top-left at card (40,30): view pixels (80,60)-(380,260), centre (230,160)
        view.addCardSticker(sticker, 7, 40, 30, 500, 250, 1f, 0, false);
        view.setIconsHidden(false);
        // Tests touch only after a draw; lockedViewIgnoresIconsAndDrags draws again after
        // setLocked.
        draw();
    }

    @Test
    public void addedStickerExportsItsCardPositionSizeAndPath() {
        assertEquals("[added 7]", events.toString());
        ImageSticker json = view.toImageEntity(sticker);
        // The export is in card units: the view's (80,60) and 300x200 px halve to (40,30) and
        // 150x100.
        assertEquals(7, (int) json.getId());
        assertEquals(40f, json.getXPos(), 0.01f);
        assertEquals(30f, json.getYPos(), 0.01f);
        assertEquals(150f, json.getWidth(), 0.01f);
        assertEquals(100f, json.getHeight(), 0.01f);
        assertEquals("file:///logo.png", json.getImageStickerImage());
    }

    @Test
    public void dragMovesTheTouchedSticker() {
        // Pressing the centre and moving by (100,50) px moves the sticker (50,25) card units, so
        // 40+50=90 and 30+25=55.
        touch(MotionEvent.ACTION_DOWN, 230, 160);
        touch(MotionEvent.ACTION_MOVE, 330, 210);
        touch(MotionEvent.ACTION_UP, 330, 210);

        ImageSticker json = view.toImageEntity(sticker);
        assertEquals(90f, json.getXPos(), 0.01f);
        assertEquals(55f, json.getYPos(), 0.01f);
        assertTrue(events.contains("dragFinished 7"));
    }

    @Test
    public void zoomIconScalesAboutTheCentre() {
        // zoom icon sits on the bottom-right corner; moving it twice as far from the centre doubles the size
        touch(MotionEvent.ACTION_DOWN, 380, 260);
        touch(MotionEvent.ACTION_MOVE, 530, 360);
        touch(MotionEvent.ACTION_UP, 530, 360);

        // The corner was 150x100 px from the centre at (230,160) and ends 300x200 px away, so the
        // 300x200 px sticker doubles to 600x400.
        assertEquals(600f, sticker.getCurrentWidth(), 0.5f);
        assertEquals(400f, sticker.getCurrentHeight(), 0.5f);
        assertEquals(0f, sticker.getCurrentAngle(), 0.01f);
        assertTrue(events.contains("zoomFinished 7"));
    }

    @Test
    public void rotateIconTurnsWithoutScaling() {
        // rotate icon on the bottom-left corner, carried a quarter turn round the centre
        touch(MotionEvent.ACTION_DOWN, 80, 260);
        // The corner starts at (-150,100) from the centre and ends at (-100,-150): a quarter turn
        // at the same distance, so the angle becomes 90 and the width stays 300.
        touch(MotionEvent.ACTION_MOVE, 130, 10);
        touch(MotionEvent.ACTION_UP, 130, 10);

        // Math.abs because the test asserts only a quarter turn, not its direction.
        assertEquals(90f, Math.abs(sticker.getCurrentAngle()), 0.01f);
        assertEquals(300f, sticker.getCurrentWidth(), 0.5f);
        float[] centre = new float[2];
        // (75,50) is the centre of the 150x100 sticker in its own units; turning about the centre
        // must map it back to (230,160).
        sticker.matrix.mapPoints(centre, new float[]{75, 50});
        assertEquals(230f, centre[0], 0.5f);
        assertEquals(160f, centre[1], 0.5f);
    }

    @Test
    public void flipIconMirrorsInPlace() {
        tap(380, 60);

        assertTrue(sticker.flippedHorizontally);
        // Only the flip is recorded, because Recorder ignores clicks.
        assertEquals("[added 7, flipped 7]", events.toString());
        ImageSticker json = view.toImageEntity(sticker);
        // Flipping mirrors the sticker in place, so the exported position stays (40,30).
        assertEquals(40f, json.getXPos(), 0.01f);
        assertEquals(30f, json.getYPos(), 0.01f);
    }

    @Test
    public void deleteIconRemovesTheSticker() {
        tap(80, 60);

        assertEquals(0, view.getStickerCount());
        assertNull(view.getCurrentSticker());
        assertEquals("[added 7, deleted 7]", events.toString());
    }

    @Test
    public void lockedViewIgnoresIconsAndDrags() {
        // Locked, the delete tap and the drag must both do nothing: the sticker stays, stays
        // current and keeps x 40.
        view.setLocked(true);
        draw();
        tap(80, 60);
        touch(MotionEvent.ACTION_DOWN, 230, 160);
        touch(MotionEvent.ACTION_MOVE, 330, 210);
        touch(MotionEvent.ACTION_UP, 330, 210);

        assertEquals(1, view.getStickerCount());
        assertSame(sticker, view.getCurrentSticker());
        assertEquals(40f, view.toImageEntity(sticker).getXPos(), 0.01f);
        assertFalse(events.contains("deleted 7"));
    }

    @Test
    public void hiddenIconsDoNotAct() {
        // With icons hidden, a tap on the delete corner leaves the sticker in place.
        view.setIconsHidden(true);
        tap(80, 60);
        assertEquals(1, view.getStickerCount());
    }

    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; a 0 meta state means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once the view has handled it.
        event.recycle();
    }

    /**
     * Click and double-tap callbacks are left empty, so tests that expect an exact events list see
     * only adds, replaces, deletes, drags, zooms and flips.
     */
    private final class Recorder implements StickerView.OnStickerOperationListener {
        @Override
        public void onStickerAdded(@NonNull Sticker s) {
            events.add("added " + s.id);
        }

        @Override
        public void onStickerReplaced(@NonNull Sticker s) {
            events.add("replaced " + s.id);
        }

        @Override
        public void onStickerClicked(@NonNull Sticker s) {
        }

        @Override
        public void onStickerDeleted(@NonNull Sticker s) {
            events.add("deleted " + s.id);
        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker s) {
            events.add("dragFinished " + s.id);
        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker s) {
            events.add("zoomFinished " + s.id);
        }

        @Override
        public void onStickerFlipped(@NonNull Sticker s) {
            events.add("flipped " + s.id);
        }

        @Override
        public void onStickerDoubleTapped(@NonNull Sticker s) {
        }
    }
}
