/*
 * Static holder whose one theme is read by every caller through getTheme.
 */
package unnamed;

/**
 * Holds the gallery picker's theme; null keeps the layout's own styling.
 */
public class ThemeManager {

    private static PickerTheme theme;

    public static PickerTheme getTheme() {
        return theme;
    }
}
