/*
 * When the image at path is ready, wraps it in a new DrawableSticker, records the path and
 * replaces the view's sticker with it. Any exception in these steps is printed and swallowed, and
 * both callbacks return false.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.ui.view.sticker.StickerView;

final class StickerLoadCallback implements ImageLoadCallback {
    final EditorFragment editor;
    final String path;
    final StickerView stickerView;

    StickerLoadCallback(EditorFragment editor, String path, StickerView stickerView) {
        this.editor = editor;
        this.path = path;
        this.stickerView = stickerView;
    }

    @Override
    public final boolean onResourceReady(Object resource) {
        // The cast happens before the try block, so a resource that isn't a Drawable throws to the
        // caller.
        return this.addSticker((Drawable) resource);
    }

    private final boolean addSticker(Drawable drawable) {
        try {
            DrawableSticker drawableSticker = new DrawableSticker(drawable);

            drawableSticker.imagePath = path;
            stickerView.replaceSticker(drawableSticker);
            // The cropped file is checked only after the sticker is in the view.
            EditorFragment.checkCropImagePath(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final boolean onLoadFailed() {
        return false;
    }
}
