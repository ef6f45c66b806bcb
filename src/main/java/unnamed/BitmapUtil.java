/*
 * Scales sticker bitmaps to a float size given by the caller, passing null through.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for stickers.
 */
public class BitmapUtil {

    /**
     * The bitmap scaled to width x height (at least 1 pixel each); null when there is no bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return null;
        }
        // The casts truncate, so a width of 0.7 becomes 0 and is raised to 1, because
        // createScaledBitmap rejects sizes of 0 or less.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true);
    }
}
