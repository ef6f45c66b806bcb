package unnamed;

import java.io.Serializable;

/** A logo sticker (JSON part of Card): position, size, angle and image of one sticker; status marks an edit step. */
public class LogoSticker implements Serializable {
    private Integer id;
    private Float xPos;
    private Float yPos;
    private Float width;
    private Float height;
    private Double angle;
    private String stickerImage;
    private Integer status;
    private Boolean reEdited = false;

    public LogoSticker() {
    }

    public LogoSticker(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public float getXPos() {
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

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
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

    public void setAllValues(LogoSticker other) {
        this.id = other.id;
        this.xPos = other.xPos;
        this.yPos = other.yPos;
        this.width = other.width;
        this.height = other.height;
        this.angle = other.angle;
        this.stickerImage = other.stickerImage;
        this.status = other.status;
        this.reEdited = other.reEdited;
    }

    @Override
    public String toString() {
        return "LogoSticker{id=" + id + ", xPos=" + xPos + ", yPos=" + yPos + ", width=" + width + ", height=" + height
                + ", angle=" + angle + ", stickerImage='" + stickerImage + "', status=" + status + ", reEdited=" + reEdited + "}";
    }
}
