/*
 * Converts a text size from sp to pixels through the display metrics, so 14 sp becomes 28 px at a
 * scaled density of 2.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Text size conversions for text stickers.
 */
public class TextSizeUtil {

    /**
     * A size in sp to pixels on this device.
     */
    public static float calcSize(Context context, float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }
}
