/*
 * Keeps the placement fields shared by the image and logo sticker models in boxed form, so a field
 * absent from the JSON stays null. The float and double getters turn null into 0, and getReEdited
 * turns null into false. The setters always store a value.
 */
package unnamed;

import java.io.Serializable;

/** What the card's image and logo stickers (JSON parts of Card) share: position, size, angle; status marks an edit step. */
public abstract class StickerPlacement implements Serializable {
    private Integer id;
    private Float xPos;
    private Float yPos;
    private Float width;
    private Float height;
    private Double angle;
    private Integer status;
    /**
     * Starts false, but a null read from deserialised JSON is still reported as false.
     */
    private Boolean reEdited = false;

    /**
     * The constructors are package-private, so only subclasses in this package create placements.
     */
    StickerPlacement() {
    }

    StickerPlacement(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public float getXPos() {
        // A missing x position reads as 0, the same as a stored 0.
        return xPos == null ? 0f : xPos;
    }

    public void setXPos(float xPos) {
        this.xPos = xPos;
    }

    public float getYPos() {
        return yPos == null ? 0f : yPos;
    }

    public void setYPos(float yPos) {
        this.yPos = yPos;
    }

    public float getWidth() {
        return width == null ? 0f : width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height == null ? 0f : height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public double getAngle() {
        return angle == null ? 0d : angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getReEdited() {
        return reEdited != null && reEdited;
    }

    public void setReEdited(Boolean reEdited) {
        this.reEdited = reEdited;
    }

    void copyPlacement(StickerPlacement other) {
        // Copies the boxed references, so nulls stay null here even though the getters would
        // report 0.
        this.id = other.id;
        this.xPos = other.xPos;
        this.yPos = other.yPos;
        this.width = other.width;
        this.height = other.height;
        this.angle = other.angle;
        this.status = other.status;
        this.reEdited = other.reEdited;
    }
}
