/*
 * Holds a card template that Gson maps from JSON and that is Serializable, so it can travel in a
 * Bundle. The getters for isOffline, isFree, width and height turn null into 0, so callers can
 * read plain numbers. isFeatured and reEdit_Id can still come back null. The getters hand out the
 * stored lists and objects themselves, so changing what a getter returns changes the card.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A card template: its size, sample image,
 * flags and the JSON of its frame, background, image stickers, logo stickers and texts. The
 * changed* fields carry one edit step (a delta) for undo/redo. Mapped by Gson; passed in Bundles.
 */
public class Card implements Serializable {
    /**
     * Fields are boxed so that a JSON without a key leaves null, and each getter decides whether
     * that null becomes 0.
     */
    private Integer jsonId;
    private String sampleImg;
    private Integer isOffline;
    private Integer isFree;
    private Integer isFeatured;
    private Float width;
    private Float height;
    /**
     * CardStore.getCards overwrites this with the row id of the saved design after parsing its
     * JSON.
     */
    private Integer reEdit_Id;
    private FrameJson frameJson;
    private BackgroundJson backgroundJson;
    private ArrayList<ImageSticker> imageStickerJson;
    private ArrayList<LogoSticker> stickerJson;
    private ArrayList<TextSticker> textJson;
    /**
     * Each changed field holds a single object rather than a list. toString leaves all five out,
     * so a logged card does not show its pending delta.
     */
    private ImageSticker changedImageStickerJson;
    private LogoSticker changedStickerJson;
    private TextSticker changedTextJson;
    private BackgroundJson changedBackgroundJson;
    private LayerPosition changedLayerJson;

    /**
     * Leaves every field null, and Gson then fills in whichever keys the JSON contains.
     */
    public Card() {
    }

    /** A stored sample shown by size (third argument: isFree). */
    public Card(Integer jsonId, String sampleImg, int isFree, Float width, Float height) {
        this.jsonId = jsonId;
        this.sampleImg = sampleImg;
        this.isFree = isFree;
        this.width = width;
        this.height = height;
    }

    /** A stored sample (third argument: isFree); its template JSON stays in the sample table. */
    public Card(Integer jsonId, String sampleImg, int isFree, String jsonData, Integer isOffline) {
        this.jsonId = jsonId;
        this.sampleImg = sampleImg;
        this.isFree = isFree;
        this.isOffline = isOffline;
    }

    public Integer getJsonId() {
        return jsonId;
    }

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public String getSampleImg() {
        return sampleImg;
    }

    public void setSampleImg(String sampleImg) {
        this.sampleImg = sampleImg;
    }

    public Integer getIsOffline() {
        // An unset flag reads as 0 instead of null, so callers can compare it with an int without
        // a null check.
        return isOffline == null ? 0 : isOffline;
    }

    public void setIsOffline(Integer isOffline) {
        this.isOffline = isOffline;
    }

    public Integer getIsFree() {
        // Same rule as isOffline: a missing isFree reads as 0.
        return isFree == null ? 0 : isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Integer getIsFeatured() {
        // Has no default, unlike isOffline and isFree. A null result throws NullPointerException
        // if a caller unboxes it into an int.
        return isFeatured;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public float getWidth() {
        // Unboxes with 0f for null, so code dividing by the size must handle a 0 width.
        return width == null ? 0f : width;
    }

    /**
     * Takes a primitive, so this setter can store a number but can never put the field back to
     * null.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height == null ? 0f : height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Integer getReEdit_Id() {
        return reEdit_Id;
    }

    public void setReEdit_Id(Integer reEdit_Id) {
        this.reEdit_Id = reEdit_Id;
    }

    public FrameJson getFrameJson() {
        return frameJson;
    }

    public void setFrameJson(FrameJson frameJson) {
        this.frameJson = frameJson;
    }

    public BackgroundJson getBackgroundJson() {
        return backgroundJson;
    }

    public void setBackgroundJson(BackgroundJson backgroundJson) {
        this.backgroundJson = backgroundJson;
    }

    public ArrayList<ImageSticker> getImageStickerJson() {
        // Returns the stored list itself, or null when the JSON had no such key. Adding to it
        // changes this card.
        return imageStickerJson;
    }

    public void setImageStickerJson(ArrayList<ImageSticker> imageStickerJson) {
        this.imageStickerJson = imageStickerJson;
    }

    public ArrayList<LogoSticker> getStickerJson() {
        return stickerJson;
    }

    public void setStickerJson(ArrayList<LogoSticker> stickerJson) {
        this.stickerJson = stickerJson;
    }

    public ArrayList<TextSticker> getTextJson() {
        return textJson;
    }

    public void setTextJson(ArrayList<TextSticker> textJson) {
        this.textJson = textJson;
    }

    public ImageSticker getChangedImageStickerJson() {
        return changedImageStickerJson;
    }

    public void setChangedImageStickerJson(ImageSticker changedImageStickerJson) {
        this.changedImageStickerJson = changedImageStickerJson;
    }

    public LogoSticker getChangedStickerJson() {
        return changedStickerJson;
    }

    public void setChangedStickerJson(LogoSticker changedStickerJson) {
        this.changedStickerJson = changedStickerJson;
    }

    public TextSticker getChangedTextJson() {
        return changedTextJson;
    }

    public void setChangedTextJson(TextSticker changedTextJson) {
        this.changedTextJson = changedTextJson;
    }

    public BackgroundJson getChangedBackgroundJson() {
        return changedBackgroundJson;
    }

    public void setChangedBackgroundJson(BackgroundJson changedBackgroundJson) {
        this.changedBackgroundJson = changedBackgroundJson;
    }

    public LayerPosition getChangedLayerJson() {
        return changedLayerJson;
    }

    public void setChangedLayerJson(LayerPosition changedLayerJson) {
        this.changedLayerJson = changedLayerJson;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset isFree shows as null here even though getIsFree
        // returns 0. Nested objects print through their own toString.
        return "Card{jsonId=" + jsonId + ", sampleImg='" + sampleImg + "', isOffline=" + isOffline
                + ", isFree=" + isFree + ", isFeatured=" + isFeatured + ", width=" + width + ", height=" + height
                + ", reEdit_Id=" + reEdit_Id + ", frameJson=" + frameJson + ", backgroundJson=" + backgroundJson
                + ", imageStickerJson=" + imageStickerJson + ", stickerJson=" + stickerJson + ", textJson=" + textJson + "}";
    }
}
