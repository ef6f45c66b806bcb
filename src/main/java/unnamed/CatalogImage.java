/*
 * One shape read from three sources: server JSON, sample-table rows filled by CatalogDao, and
 * category JSON, where imageList holds that category's cards. Boxed fields stay null when absent,
 * which saveSampleAsync uses to skip columns.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sample card as the server sends it and the sample table stores it; in assets/category.json it
 * is an offline category (catalogId, catalogName, imageList).
 */
public class CatalogImage implements Serializable {
    public Integer jsonId;
    public String sampleImage;
    public Float width;
    public Float height;
    public String jsonData;
    public Integer isOffline;
    public Integer catalogId;
    public String catalogName;
    public Integer isCache;
    public Integer isFeatured;
    public Integer isFree;
    public String updatedTime;
    /**
     * Used only in the category form. It stays null for samples read from the sample table.
     */
    public ArrayList<Card> imageList;

    public CatalogImage() {
    }

    @Override
    public String toString() {
        // Leaves out width, height, jsonData, isOffline and imageList.
        return "CatalogImage{jsonId=" + jsonId + ", sampleImage='" + sampleImage + "', catalogId=" + catalogId
                + ", catalogName='" + catalogName + "', isCache=" + isCache + ", isFeatured=" + isFeatured
                + ", isFree=" + isFree + ", updatedTime='" + updatedTime + "'}";
    }
}
