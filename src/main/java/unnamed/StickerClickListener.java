package unnamed;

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
        // getAdapterPosition returns -1 while the item is being removed or laid out. Such clicks
        // are ignored so backgrounds.get is never called with -1.
        if (stickerAdapter.itemListener != null && stickerViewHolder.getAdapterPosition() != -1) {
            stickerAdapter.itemListener.onItemClick(stickerViewHolder.getAdapterPosition(), stickerAdapter.backgrounds.get(stickerViewHolder.getAdapterPosition()).getCompressedImg());
        }
    }
}
