package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports a clicked sticker by its current adapter position and compressed image path.
 */
final class StickerClickListener implements View.OnClickListener {
    final StickerAdapter adapter;
    final StickerAdapter.StickerViewHolder viewHolder;

    StickerClickListener(StickerAdapter adapter, StickerAdapter.StickerViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // NO_POSITION means the holder is no longer bound to a position, for example just after removal.
        // Such clicks are ignored.
        if (adapter.itemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.itemClickListener.onItemClick(viewHolder.getAdapterPosition(),
                    adapter.items.get(viewHolder.getAdapterPosition()).getCompressedImg());
        }
    }
}
