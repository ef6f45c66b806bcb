/*
 * Acts only on release; touching down and moving do nothing.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/** Delete icon: letting go removes the selected sticker and tells the view's listener. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.currentSticker;
        // remove returns false when the sticker is no longer in the list, and then nothing else
        // happens, so the listener never hears of the same deletion twice.
        if (sticker == null || !stickerView.stickers.remove(sticker)) {
            return;
        }
        // The selection is cleared before the listener runs, so the listener sees no selected
        // sticker; invalidate then redraws the view without it.
        stickerView.currentSticker = null;
        if (stickerView.onStickerOperationListener != null) {
            stickerView.onStickerOperationListener.onStickerDeleted(sticker);
        }
        stickerView.invalidate();
    }
}
