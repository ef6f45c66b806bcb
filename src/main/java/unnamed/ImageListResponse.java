/*
 * Reply model for a catalog's images; callers read response, then its imageList of BackgroundItem
 * entries.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Answer of getImagesByCatalogId: {"response": {"imageList": [...]}}.
 */
public class ImageListResponse {
    private Integer code;
    private String message;
    private Data response;

    public Data getResponse() {
        return response;
    }

    public static class Data {
        private ArrayList<BackgroundItem> imageList;

        public ArrayList<BackgroundItem> getImageList() {
            return imageList;
        }
    }
}
