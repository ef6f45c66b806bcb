/*
 * One width/height pair read by Gson; the boxed Floats are null when a key is missing from the
 * JSON.
 */
package unnamed;

import java.io.Serializable;

/** One card size of assets/custom_ratio.json. */
public class CustomRatioItem implements Serializable {
    private Float width;
    private Float height;

    public Float getWidth() {
        return width;
    }

    public Float getHeight() {
        return height;
    }
}
