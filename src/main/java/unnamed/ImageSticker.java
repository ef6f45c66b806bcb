/*
 * A sticker placement plus an image reference and a modified flag; setAllValues copies another
 * instance's state into this one.
 */
package unnamed;

/** An image sticker (JSON part of Card): position, size, angle and image of one sticker; status marks an edit step. */
public class ImageSticker extends StickerPlacement {
    private String imageStickerImage;
    private boolean modified;

    public ImageSticker() {
    }

    public ImageSticker(Integer id) {
        super(id);
    }

    public String getImageStickerImage() {
        return imageStickerImage;
    }

    public void setImageStickerImage(String imageStickerImage) {
        this.imageStickerImage = imageStickerImage;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Copies the placement through copyPlacement, then the image and the flag. The image string is
     * shared rather than copied, which is enough because strings are immutable.
     */
    public void setAllValues(ImageSticker other) {
        copyPlacement(other);
        this.imageStickerImage = other.imageStickerImage;
        this.modified = other.modified;
    }
}
