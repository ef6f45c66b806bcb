/*
 * Process-wide mutable statics with no synchronisation; the values live only as long as the
 * process and are not saved anywhere here.
 */
package unnamed;

/**
 * The text panel's current values, shared between the editor (which writes them when a text is
 * selected or changed) and the tool pages (which show them when they become visible).
 */
public final class ColorConstants {

    /** Shadow distance of the selected text. */
    public static float shadow = 0;
    /** Font of the selected text as its asset path, "fonts/&lt;file&gt;". */
    public static String fontName = "";
    /**
     * Position of the chosen font in the font list; 0 until a font is picked.
     */
    public static int selectedFontIndex = 0;
    /**
     * An ARGB value that starts as opaque black.
     */
    public static int textColor = 0xFF000000;
    /** Opacity in percent (100 = opaque). */
    public static float opacity = 100;
    public static float letterSpacing = 0;
    public static float lineSpacing = 0;

    /** Swatches of the background colour panels. */
    public static final int[] BACKGROUND_COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF607D8B, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFFFFF8E1, 0xFFE3F2FD, 0xFFFCE4EC
    };

    /**
     * Private, so the class serves only as a holder of statics.
     */
    private ColorConstants() {
    }
}
