/*
 * A catalog entry mapped from server JSON or rebuilt from the sync-status table by CatalogStore.
 * The underscored field names match those keys as they stand. isOffline counts only exactly 1 as
 * offline, so null or any other value does not.
 */
package unnamed;

/**
 * A catalog (category) of samples, stickers or backgrounds, from the server or from the bundled
 * offline data (is_offline 1 with its offline_json).
 */
public class CatalogItem {
    private Integer catalogId;
    private String name;
    private Integer isFeatured;
    /**
     * Boxed and null when the JSON lacks the key. CatalogStore stores that null as 0 on insert and
     * leaves the column unchanged on update.
     */
    private Integer is_offline;
    private String offline_json;

    public CatalogItem() {
    }

    /**
     * isFeatured is never set by these constructors, so catalogs rebuilt from the table have it
     * null.
     */
    public CatalogItem(Integer catalogId, String name, int isOffline) {
        this.catalogId = catalogId;
        this.name = name;
        this.is_offline = isOffline;
    }

    public CatalogItem(Integer catalogId, String name, int isOffline, String offlineJson) {
        this(catalogId, name, isOffline);
        this.offline_json = offlineJson;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public String getName() {
        return name;
    }

    public Integer getIsFeatured() {
        return isFeatured;
    }

    public Integer getIs_offline() {
        return is_offline;
    }

    public boolean isOffline() {
        // The null check comes first because comparing a null Integer with 1 would throw
        // NullPointerException when it unboxes.
        return is_offline != null && is_offline == 1;
    }

    public String getOffline_json() {
        return offline_json;
    }

    @Override
    public String toString() {
        return "CatalogItem{catalogId=" + catalogId + ", name='" + name + "', isFeatured=" + isFeatured
                + ", is_offline=" + is_offline + "}";
    }
}
