/*
 * Gson target for the bundled offline category list, nested under data.catalogList.
 */
package unnamed;

import java.util.ArrayList;

/** The form of assets/category.json: {"data": {"catalogList": [offline categories]}}. */
public class OfflineCategoryData {
    public Data data;

    public static class Data {
        public ArrayList<CatalogImage> catalogList;
    }
}
