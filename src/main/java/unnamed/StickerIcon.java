/*
 * Draws a sticker corner handle as a filled circle under its drawable, and hands each touch phase
 * to the StickerIconEvent attached to it, if any.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * A corner handle of the selected sticker. position: 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right; x and y are its centre as last drawn.
 */
public class StickerIcon extends DrawableSticker {

    public static final float DEFAULT_ICON_RADIUS = 30f;

    /**
     * Radius of the circle, which is drawn at x,y; both start at 0 until the view sets them.
     */
    public float iconRadius = DEFAULT_ICON_RADIUS;
    public float x;
    public float y;
    public int position;
    public StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    public void draw(Canvas canvas, Paint paint) {
        // The circle goes first so that the drawable appears on top of it.
        canvas.drawCircle(x, y, iconRadius, paint);
        super.draw(canvas);
    }

    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // An icon with no event takes touches without any effect.
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
