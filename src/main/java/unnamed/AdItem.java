/*
 * A data holder for one ad link that exposes only getters; nothing in the class assigns the
 * fields. Being Serializable, it can be put into a Bundle or Intent.
 */
package unnamed;

import java.io.Serializable;

/**
 * One in-house advertise / app link of getLinkWithoutToken.
 */
public class AdItem implements Serializable {
    private int linkId;
    private String name;
    private String appDescription;
    private String url;
    /**
     * Read by AdvertisePagerAdapter as the banner image of a carousel page.
     */
    private String compressedImg;
    private String appLogoThumbnailImg;

    public int getLinkId() {
        return linkId;
    }

    public String getName() {
        return name;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getUrl() {
        return url;
    }

    public String getCompressedImg() {
        return compressedImg;
    }

    public String getAppLogoThumbnailImg() {
        return appLogoThumbnailImg;
    }
}
