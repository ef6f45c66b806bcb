/*
 * Hides a sticker row's progress bar once its thumbnail finishes, whether it loaded or failed, and
 * returns false in both cases.
 */
package unnamed;

import android.view.View;

final class ThumbLoadCallback implements ImageLoadCallback {
    final StickerAdapter adapter;
    final StickerAdapter.StickerViewHolder viewHolder;

    ThumbLoadCallback(StickerAdapter adapter, StickerAdapter.StickerViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onLoadFailed() {
        viewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public final boolean onResourceReady(Object resource) {
        viewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
