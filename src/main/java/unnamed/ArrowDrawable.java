/*
 * Draws a filled triangle inside its bounds. The path is built in onBoundsChange from the gravity,
 * and draw only fills that path. Example: bounds (0,0)-(20,10) with TOP give the points (0,0),
 * (20,0), (10,10).
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * The tooltip's arrow: a triangle in the bubble's colour pointing towards the anchor. The gravity
 * is the side of the anchor the bubble is on (BOTTOM: the arrow points up).
 */
public class ArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gravity;
    private final Path path = new Path();

    public ArrowDrawable(int color, int gravity) {
        paint.setColor(color);
        this.gravity = gravity;
    }

    @Override
    protected void onBoundsChange(Rect b) {
        path.reset();
        switch (gravity) {
            // The bubble sits above the anchor: the base is the top edge and the tip is at the
            // bottom centre.
            case Gravity.TOP:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.top);
                path.lineTo(b.centerX(), b.bottom);
                break;
            // START and LEFT are different Gravity constants, so both are listed. The tip points
            // right, at the right edge's middle.
            case Gravity.START:
            case Gravity.LEFT:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.centerY());
                path.lineTo(b.left, b.bottom);
                break;
            // The tip points left, at the left edge's middle.
            case Gravity.END:
            case Gravity.RIGHT:
                path.moveTo(b.right, b.top);
                path.lineTo(b.left, b.centerY());
                path.lineTo(b.right, b.bottom);
                break;
            // BOTTOM and any other gravity: the base is the bottom edge and the tip is at the top
            // centre.
            default:
                path.moveTo(b.left, b.bottom);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.centerX(), b.top);
                break;
        }
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Pixels outside the triangle stay transparent, so the drawable is not opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
