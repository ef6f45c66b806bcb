package unnamed;

import android.view.View;

/**
 * Hides the holder's progress bar when a thumbnail load ends, whether the load succeeded or
 * failed.
 */
final class ThumbnailLoadListener implements ImageLoadCallback {
    final StickerAdapter stickerAdapter;
    final StickerAdapter.StickerViewHolder stickerViewHolder;

    ThumbnailLoadListener(StickerAdapter adapter, StickerAdapter.StickerViewHolder holder) {
        stickerAdapter = adapter;
        stickerViewHolder = holder;
    }

    @Override
    public boolean onLoadFailed() {
        stickerViewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource) {
        stickerViewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
