/*
 * Serialised by Gson. Fields that are never set stay null and, by Gson's default, are left out of
 * the body, so one class serves both requests.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Request body of getDeletedJsonId (jsonIdList) and getDeletedCatalogId (catalogIdList,
 * subCategoryId).
 */
public class DeletedIdsRequest {
    private ArrayList<Integer> jsonIdList;
    private ArrayList<Integer> catalogIdList;
    private Integer subCategoryId;

    public void setJsonIdList(ArrayList<Integer> jsonIdList) {
        this.jsonIdList = jsonIdList;
    }

    public void setCatalogIdList(ArrayList<Integer> catalogIdList) {
        this.catalogIdList = catalogIdList;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }
}
