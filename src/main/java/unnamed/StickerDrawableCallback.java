/*
 * When the image at path is ready, puts it into an existing sticker at that sticker's current
 * width and height, records the path, replaces the sticker in the view and then checks the crop
 * path. Any exception in these steps is printed and swallowed, and both callbacks return false.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.ui.view.sticker.StickerView;

final class StickerDrawableCallback implements ImageLoadCallback {
    final EditorFragment editor;
    final Sticker sticker;
    final String path;
    final StickerView stickerView;

    StickerDrawableCallback(EditorFragment editor, Sticker sticker, String path, StickerView stickerView) {
        this.editor = editor;
        this.sticker = sticker;
        this.path = path;
        this.stickerView = stickerView;
    }

    @Override
    public final boolean onResourceReady(Object resource) {
        // The cast runs outside the try block, so the resource must be a Drawable.
        return this.addSticker((Drawable) resource);
    }

    private final boolean addSticker(Drawable drawable) {
        try {
            sticker.setDrawable(drawable, sticker.getWidth(), sticker.getHeight());
            sticker.imagePath = path;
            stickerView.replaceSticker(sticker);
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
