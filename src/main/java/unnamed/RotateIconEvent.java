/*
 * Handles drags on the sticker's rotate icon. Each move rotates the current sticker about
 * StickerView's centerPoint by the change in angle since oldRotation, starting from drawMatrix.
 * The angle then passes through snapRotation, and the view is redrawn. On release, the finished
 * change is reported through onStickerZoomFinished.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Rotate icon: dragging it turns the selected sticker about its centre without scaling, snapping
 * near multiples of 45 degrees as the two-finger gesture does.
 */
public class RotateIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        // With no selected sticker, the drag does nothing.
        Sticker sticker = stickerView.currentSticker;
        if (sticker == null) {
            return;
        }
        PointF center = stickerView.centerPoint;
        // Angle of the line from the sticker's centre to the finger.
        float rotation = StickerView.calculateAngle(center.x, center.y, event.getX(), event.getY());
        // Starting again from drawMatrix on every move means the rotation is applied once,
        // relative to the start of the drag, instead of building up across move events.
        stickerView.tempMatrix.set(stickerView.drawMatrix);
        // Turns by the difference between the finger's angle now and oldRotation, about the same
        // centre, so scale and translation stay the same.
        stickerView.tempMatrix.postRotate(rotation - stickerView.oldRotation, center.x, center.y);
        float angle = sticker.getMatrixAngle(stickerView.tempMatrix);
        stickerView.snapRotation(angle, angle);
        sticker.setMatrix(stickerView.tempMatrix);
        stickerView.invalidate();
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (stickerView.currentSticker != null && stickerView.onStickerOperationListener != null) {
            // Reported through the zoom-finished callback, the same one that follows other matrix
            // changes to a sticker.
            stickerView.onStickerOperationListener.onStickerZoomFinished(stickerView.currentSticker);
        }
    }
}
