/*
 * Gson target for one page of a catalog's sample list: the items, whether another page follows,
 * and the sync time to send next.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Answer of getJsonSampleDataWithLastSyncTime_webp: one page of a catalog's samples,
 * {"data": {"data": [...], "isNextPage", "lastSyncTime"}}.
 */
public class SampleListResponse {
    /**
     * Filled by Gson and read by no getter here.
     */
    private Integer code;
    private String message;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<CatalogImage> data;
        /**
         * A boxed Boolean, null when the key is missing; unboxing it without a check throws.
         */
        private Boolean isNextPage;
        private String lastSyncTime;

        public ArrayList<CatalogImage> getData() {
            return data;
        }

        public Boolean getIsNextPage() {
            return isNextPage;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }
    }
}
