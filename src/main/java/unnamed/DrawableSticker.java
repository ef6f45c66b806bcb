/*
 * Wraps a Drawable with a float size. draw applies the inherited matrix and stretches the drawable
 * over the area from 0,0 to the rounded size. getWidth and getHeight give rounded ints, while
 * getRealWidth and getRealHeight give the exact floats, so a width of 120.6 reports 121 and 120.6.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable, at its intrinsic size or at a size the caller gives (card units).
 */
public class DrawableSticker extends Sticker {

    private Drawable drawable;
    private float width;
    private float height;

    public DrawableSticker(Drawable drawable) {
        setDrawable(drawable);
    }

    public DrawableSticker(Drawable drawable, float width, float height) {
        setDrawable(drawable, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // save, concat and restore keep the matrix on this sticker only and leave the canvas as it
        // was for the next one.
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, Math.round(width), Math.round(height));
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return Math.round(width);
    }

    @Override
    public int getHeight() {
        return Math.round(height);
    }

    @Override
    protected float getRealWidth() {
        return width;
    }

    @Override
    protected float getRealHeight() {
        return height;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public DrawableSticker setDrawable(Drawable drawable) {
        // Intrinsic sizes are -1 for drawables that have none, such as a ColorDrawable, which
        // gives a negative size; a null drawable throws here.
        return setDrawable(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public DrawableSticker setDrawable(Drawable drawable, float width, float height) {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public void release() {
        super.release();
        // After release, draw does nothing, because it returns early on a null drawable.
        drawable = null;
    }
}
