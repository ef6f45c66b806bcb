/*
 * Handles a drag of the zoom icon by rebuilding the selected sticker's matrix on each move from
 * the state StickerView saved at DOWN, and reports the end of the zoom to the operation listener
 * at UP.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Zoom icon: dragging it scales and turns the selected sticker about its centre, from the
 * distance and angle StickerView took at DOWN (centerPoint, oldDistance, oldRotation, drawMatrix).
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.currentSticker;
        // Nothing to do without a selected sticker; a zero start distance would turn the scale
        // into a division by zero.
        if (sticker == null || stickerView.oldDistance == 0f) {
            return;
        }
        PointF center = stickerView.centerPoint;
        float distance = StickerView.calculateDistance(center.x, center.y, event.getX(), event.getY());
        float rotation = StickerView.calculateAngle(center.x, center.y, event.getX(), event.getY());
        // A start distance of 100 and a current one of 150 give scale 1.5; a start angle of 30 and
        // a current one of 75 turn the sticker by 45.
        float scale = distance / stickerView.oldDistance;
        // Each move starts from the DOWN matrix, so scale and turn are measured from there instead
        // of piling up over moves.
        stickerView.tempMatrix.set(stickerView.drawMatrix);
        stickerView.tempMatrix.postScale(scale, scale, center.x, center.y);
        stickerView.tempMatrix.postRotate(rotation - stickerView.oldRotation, center.x, center.y);
        sticker.setMatrix(stickerView.tempMatrix);
        stickerView.invalidate();
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (stickerView.currentSticker != null && stickerView.onStickerOperationListener != null) {
            stickerView.onStickerOperationListener.onStickerZoomFinished(stickerView.currentSticker);
        }
    }
}
