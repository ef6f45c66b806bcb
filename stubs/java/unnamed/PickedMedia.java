package unnamed;

/**
 * Stand-in for the image picker library's picked-file record (the picker library is not served).
 * Holds the local path of one picked or captured image.
 */
public class PickedMedia {
    public String originalPath;

    public PickedMedia(String originalPath) {
        this.originalPath = originalPath;
    }
}
