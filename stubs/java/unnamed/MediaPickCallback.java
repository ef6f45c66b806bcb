package unnamed;

import java.util.List;

/**
 * Stand-in for the image picker library's callback (the picker library is not served).
 * Receives the picked images; an empty list means the pick could not be read.
 */
public interface MediaPickCallback {
    void onImagesChosen(List<PickedMedia> list);
}
