/*
 * Wraps a list of cards so the whole list can be serialized as one object.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The cards of an offline category; its Gson form is stored in the offline_json column. */
public class ImageListHolder implements Serializable {
    private ArrayList<Card> imageList = new ArrayList<>();

    public ArrayList<Card> getImageList() {
        return imageList;
    }

    public void setImageList(List<Card> imageList) {
        // Copies the given list into a new ArrayList, so later changes to the caller's list do not
        // reach it. Passing null stores null, so getImageList can return null.
        this.imageList = imageList == null ? null : new ArrayList<>(imageList);
    }
}
