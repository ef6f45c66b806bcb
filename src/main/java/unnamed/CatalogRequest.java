/*
 * A request body that is only written through setters and then serialized. Each endpoint sets just
 * the fields it needs.
 */
package unnamed;

/**
 * Request body of the catalog, image, sample and advertise endpoints. Unset fields are left out of
 * the JSON.
 */
public class CatalogRequest {
    /**
     * Nothing here checks which combination of fields is set or whether the values are in range.
     */
    private Integer subCategoryId;
    private String type;
    private String lastSyncTime;
    private Integer page;
    private Integer catalogId;
    private Integer itemCount;

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }
}
