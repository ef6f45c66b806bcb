/*
 * Holds one logo sticker's image reference on top of the placement data that StickerPlacement
 * keeps.
 */
package unnamed;

/** A logo sticker (JSON part of Card): position, size, angle and image of one sticker; status marks an edit step. */
public class LogoSticker extends StickerPlacement {
    private String stickerImage;

    public LogoSticker() {
    }

    public LogoSticker(Integer id) {
        super(id);
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }

    /**
     * Copies the inherited placement through copyPlacement first, then the image string; other
     * must not be null.
     */
    public void setAllValues(LogoSticker other) {
        copyPlacement(other);
        this.stickerImage = other.stickerImage;
    }
}
