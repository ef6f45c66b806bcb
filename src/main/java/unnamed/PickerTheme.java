/*
 * Toolbar colour settings for the gallery picker; zero means unset.
 */
package unnamed;

/**
 * Toolbar colours of the gallery picker; 0 means "not set".
 */
public class PickerTheme {

    public int titleTextColor;
    public int navigationIcon;
}
