/*
 * Handles the flip icon on release only. It mirrors the current sticker's matrix horizontally
 * about its centre, toggles its flippedHorizontally flag, notifies the view's listener and
 * redraws.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/** Flip icon: letting go mirrors the selected sticker left to right about its centre. */
public class FlipIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.currentSticker;
        // Releasing the icon with no sticker selected does nothing.
        if (sticker == null) {
            return;
        }
        PointF center = sticker.getCenterPoint();
        // preScale puts the mirror before the existing transform: x is negated about the centre
        // point and y is unchanged.
        sticker.matrix.preScale(-1f, 1f, center.x, center.y);
        sticker.flippedHorizontally = !sticker.flippedHorizontally;
        if (stickerView.onStickerOperationListener != null) {
            stickerView.onStickerOperationListener.onStickerFlipped(sticker);
        }
        stickerView.invalidate();
    }
}
