/*
 * Holds one geometry helper for StickerView.
 */
package unnamed;

import android.graphics.RectF;

/** Geometry helpers of StickerView. */
public final class StickerUtils {

    private StickerUtils() {
    }

    /** The smallest axis-aligned rectangle holding the given x,y pairs. */
    public static void computeBoundingRect(RectF dst, float[] points) {
        dst.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < points.length; i += 2) {
            // Rounds to one decimal, so 20.06 becomes 20.1 and float noise does not widen the box.
            float x = Math.round(points[i - 1] * 10) / 10f;
            float y = Math.round(points[i] * 10) / 10f;
            dst.left = Math.min(dst.left, x);
            dst.top = Math.min(dst.top, y);
            dst.right = Math.max(dst.right, x);
            dst.bottom = Math.max(dst.bottom, y);
        }
        // With no points the box stays inverted, and sort swaps it so that it spans from minus to
        // plus infinity.
        dst.sort();
    }
}
