/*
 * A backend image record with its id and compressed image URL; both may be null.
 */
package unnamed;

/**
 * One image (background or sticker) of a catalog, from getImagesByCatalogId.
 */
public class BackgroundItem {
    private Integer imgId;
    private String compressedImg;

    public Integer getImgId() {
        return imgId;
    }

    public String getCompressedImg() {
        return compressedImg;
    }
}
