/*
 * A wrapper that Gson fills from the top-level object; getCustomRatio returns null when
 * "customRatio" is absent.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** Gson form of assets/custom_ratio.json: {"customRatio": [{"width": .., "height": ..}, ...]}. */
public class CustomRatioList implements Serializable {
    private ArrayList<CustomRatioItem> customRatio;

    public ArrayList<CustomRatioItem> getCustomRatio() {
        return customRatio;
    }
}
