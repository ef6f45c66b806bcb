/*
 * Gson target shared by two endpoints. Each call fills one list of Data and leaves the other null,
 * so a caller reads only the list its own call returns.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Answer of getLinkWithoutToken (response.advertiseList) and getCatalogBySubCategoryId
 * (response.catalogList).
 */
public class CatalogResponse {
    private Integer code;
    private String message;
    private Data response;

    public Data getResponse() {
        return response;
    }

    public static class Data {
        public ArrayList<AdItem> advertiseList;
        public ArrayList<CatalogItem> catalogList;
    }
}
