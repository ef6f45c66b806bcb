/*
 * Holds one text of a card as boxed fields, so values absent from the JSON can stay null, with
 * defaults of alignment 2, opacity 100 and zero shadow and spacing. It is Serializable so that
 * TextEditorFragment can pass it in a Bundle. TextStickerData.toTextSticker fills it from the
 * canvas, and setAllValues copies one instance into another.
 */
package unnamed;

import java.io.Serializable;

/**
 * One text of a card (JSON part of Card): text, style, position (xPos/yPos,
 * null when only the matrix values place it), angle and the 9 matrix values.
 */
public class TextSticker implements Serializable {
    private Integer id;
    private String text;
    /**
     * Boxed so a missing size stays null; getSize still reports 0.
     */
    private Float size;
    /**
     * A colour string such as "#000000"; TextEditorFragment parses it and falls back to black.
     */
    private String color;
    /**
     * Uses the same codes as TextStickerData: 1 left, 2 centre, 3 right.
     */
    private Integer textAlign = 2;
    private String fontName;
    private Integer opacity = 100;
    private String shadowColor;
    private Double shadowRadius;
    private Float shadowDistance = 0f;
    private Float xPos;
    private Float yPos;
    private Double angle;
    private Float latter_spacing = 0f;
    private Float line_spacing = 0f;
    /**
     * The nine Android Matrix values in getValues order; toTextSticker always fills all nine.
     */
    private float[] values;
    /**
     * toTextSticker never sets this, so it stays null there.
     */
    private Integer status;
    private Boolean reEdited = false;

    public TextSticker() {
    }

    public TextSticker(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size == null ? 0f : size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Integer getOpacity() {
        // Can be null after setOpacity(null), so callers check it, as TextEditorFragment does.
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Double getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(Double shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public Float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(Float shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public Float getXPos() {
        return xPos;
    }

    public void setXPos(Float xPos) {
        this.xPos = xPos;
    }

    public Float getYPos() {
        return yPos;
    }

    public void setYPos(Float yPos) {
        this.yPos = yPos;
    }

    public Double getAngle() {
        return angle;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    public Float getLatter_spacing() {
        return latter_spacing;
    }

    public void setLatter_spacing(Float latter_spacing) {
        this.latter_spacing = latter_spacing;
    }

    public Float getLine_spacing() {
        return line_spacing;
    }

    public void setLine_spacing(Float line_spacing) {
        this.line_spacing = line_spacing;
    }

    public float[] getValues() {
        // Returns the stored array itself, so edits made through it change this model.
        return values;
    }

    public void setValues(float[] values) {
        // Keeps the caller's array without copying; setAllValues is the path that copies.
        this.values = values;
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

    /**
     * Copies every field, but only values is cloned, so the two models never share one matrix
     * array and editing one leaves the other unchanged.
     */
    public void setAllValues(TextSticker other) {
        this.id = other.id;
        this.text = other.text;
        this.size = other.size;
        this.color = other.color;
        this.textAlign = other.textAlign;
        this.fontName = other.fontName;
        this.opacity = other.opacity;
        this.shadowColor = other.shadowColor;
        this.shadowRadius = other.shadowRadius;
        this.shadowDistance = other.shadowDistance;
        this.xPos = other.xPos;
        this.yPos = other.yPos;
        this.angle = other.angle;
        this.latter_spacing = other.latter_spacing;
        this.line_spacing = other.line_spacing;
        // A null array stays null rather than becoming empty.
        this.values = other.values == null ? null : other.values.clone();
        this.status = other.status;
        this.reEdited = other.reEdited;
    }

    @Override
    public String toString() {
        // Leaves out the shadow, the spacing and the matrix values.
        return "TextSticker{id=" + id + ", text='" + text + "', size=" + size + ", color='" + color + "', textAlign=" + textAlign
                + ", fontName='" + fontName + "', opacity=" + opacity + ", xPos=" + xPos + ", yPos=" + yPos + ", angle=" + angle
                + ", status=" + status + ", reEdited=" + reEdited + "}";
    }
}
