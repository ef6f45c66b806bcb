/*
 * Gson target for the catalog sync answer. code and message are parsed but have no getters, so
 * callers reach only the data object.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Answer of getCatalogBySubCategoryIdWithLastSyncTime: {"data": {"categoryList", "lastSyncTime"}}.
 */
public class CatalogListResponse {
    private Integer code;
    private String message;
    private Data data;

    /**
     * Returns null when the answer has no data object, so callers must check before reading the
     * list or the sync time.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<CatalogItem> categoryList;
        private String lastSyncTime;

        public ArrayList<CatalogItem> getCategoryList() {
            return categoryList;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }
    }
}
