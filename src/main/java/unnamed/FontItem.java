/*
 * Plain holder that the font list loader fills and its adapter reads.
 */
package unnamed;

import android.graphics.Typeface;

/** One row of the font list: the font, its asset path ("fonts/&lt;file&gt;") and the name shown. */
public class FontItem {
    public Typeface typeface;
    public String path;
    public String name;
}
