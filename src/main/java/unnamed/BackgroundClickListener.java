/*
 * Click handler for one background holder. It turns the holder's current adapter position into a
 * call to the adapter's itemListener, with the position and that item's compressed image URL.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class BackgroundClickListener implements View.OnClickListener {
    final BackgroundAdapter backgroundAdapter;
    final BackgroundAdapter.BackgroundViewHolder backgroundViewHolder;

    BackgroundClickListener(BackgroundAdapter adapter, BackgroundAdapter.BackgroundViewHolder holder) {
        backgroundAdapter = adapter;
        backgroundViewHolder = holder;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns NO_POSITION while the item is being removed or laid out. Such
        // clicks are ignored so backgrounds.get is never called with it.
        if (backgroundAdapter.itemListener != null && backgroundViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // The URL is passed as stored and may be null or empty.
            backgroundAdapter.itemListener.onItemClick(backgroundViewHolder.getAdapterPosition(), backgroundAdapter.backgrounds.get(backgroundViewHolder.getAdapterPosition()).getCompressedImg());
        }
    }
}
