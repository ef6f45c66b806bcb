/*
 * Serializable holder of the frame overlay's image reference, set and read through one accessor
 * pair; toString quotes the value.
 */
package unnamed;

import java.io.Serializable;

/** The card's frame overlay image (JSON part of Card). */
public class FrameJson implements Serializable {
    private String frameImage;

    public String getFrameImage() {
        return frameImage;
    }

    public void setFrameImage(String frameImage) {
        this.frameImage = frameImage;
    }

    @Override
    public String toString() {
        return "FrameJson{frameImage='" + frameImage + "'}";
    }
}
