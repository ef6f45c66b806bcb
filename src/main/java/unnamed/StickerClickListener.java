package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class StickerClickListener implements View.OnClickListener {
    final StickerAdapter stickerAdapter;
    final StickerAdapter.StickerViewHolder stickerViewHolder;

    StickerClickListener(StickerAdapter adapter, StickerAdapter.StickerViewHolder holder) {
        stickerAdapter = adapter;
        stickerViewHolder = holder;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns NO_POSITION while the item is being removed or laid out. Such
        // clicks are ignored so backgrounds.get is never called with it.
        if (stickerAdapter.itemListener != null && stickerViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            stickerAdapter.itemListener.onItemClick(stickerViewHolder.getAdapterPosition(), stickerAdapter.backgrounds.get(stickerViewHolder.getAdapterPosition()).getCompressedImg());
        }
    }
}
