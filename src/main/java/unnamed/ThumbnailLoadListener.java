/*
 * Hides the row spinner of a BackgroundAdapter holder when its thumbnail load ends, whether the
 * load failed or succeeded.
 */
package unnamed;

import android.view.View;

final class ThumbnailLoadListener implements ImageLoadCallback {
    final BackgroundAdapter backgroundAdapter;
    final BackgroundAdapter.BackgroundViewHolder backgroundViewHolder;

    ThumbnailLoadListener(BackgroundAdapter adapter, BackgroundAdapter.BackgroundViewHolder holder) {
        backgroundAdapter = adapter;
        backgroundViewHolder = holder;
    }

    /**
     * Both outcomes only hide the progress bar and neither touches the image view; false is
     * returned in each case.
     */
    @Override
    public boolean onLoadFailed() {
        backgroundViewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource) {
        backgroundViewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
