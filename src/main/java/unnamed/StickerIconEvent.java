/*
 * Declares the three touch phases a StickerView passes to a pressed corner icon, each with the
 * view and the raw event.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/** What a StickerView corner icon does while it is pressed, dragged and let go. */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
