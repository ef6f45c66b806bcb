/*
 * Serializable background part of a card, holding an image path and a colour string.
 */
package unnamed;

import java.io.Serializable;

/** The card's background: an image path or a colour "#RRGGBB" (JSON part of Card). */
public class BackgroundJson implements Serializable {
    private String backgroundImage;
    private String backgroundColor;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Copies both fields as they are, so a null in other clears the value here.
     */
    public void setAllValues(BackgroundJson other) {
        this.backgroundImage = other.backgroundImage;
        this.backgroundColor = other.backgroundColor;
    }

    @Override
    public String toString() {
        // Both fields are printed, with null shown as "null".
        return "BackgroundJson{backgroundImage='" + backgroundImage + "', backgroundColor='" + backgroundColor + "'}";
    }
}
