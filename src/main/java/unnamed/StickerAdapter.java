/*
 * Binds BackgroundItem entries to thumbnail cards. Each row loads its compressed image through the
 * ImageLoader, passing a ThumbLoadCallback built from the adapter and the holder. A
 * StickerClickListener set on the row reports the tapped position and compressed image path to
 * itemClickListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.nra.biodatamaker.R;

import java.util.ArrayList;

public final class StickerAdapter extends RecyclerView.Adapter {
    /**
     * After construction this is the caller's list itself rather than a copy. Changes the caller
     * makes show up here, and the caller must notify the adapter of them.
     */
    ArrayList<BackgroundItem> items;
    private Context context;
    private ImageLoader imageLoader;
    private EditorCallback listener;
    /**
     * Receives row taps; while it is null, taps are ignored.
     */
    ItemClickListener itemClickListener;

    /**
     * items must not be null, because its size is read at once.
     */
    public StickerAdapter(Context context, ImageLoader imageLoader, ArrayList<BackgroundItem> items) {
        this.items = new ArrayList<>();

        this.context = context;
        this.imageLoader = imageLoader;
        this.items.clear();
        this.items = items;
        new StringBuilder("bgList size: ").append(items.size());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, null);
        StickerAdapter.StickerViewHolder viewHolder = new StickerAdapter.StickerViewHolder(view);
        viewHolder.listener = listener;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        BackgroundItem backgroundItem = items.get(position);

        String imagePath = null;

        // Only a non-empty compressed image path is loaded. Otherwise the spinner is hidden and
        // the row is cleared, so a recycled row shows no earlier picture.
        if (backgroundItem.getCompressedImg() != null && backgroundItem.getCompressedImg().length() > 0) {
            imagePath = backgroundItem.getCompressedImg();
        }

        if (imagePath != null) {
            imageLoader.loadFullSize(viewHolder.thumbView, imagePath, new ThumbLoadCallback(this, viewHolder));
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            Glide.with(context).clear(viewHolder.thumbView);
            viewHolder.thumbView.setImageDrawable(null);
        }
        // A new click listener is set on each bind, so it refers to the holder being bound and
        // reads the position only when the click happens.
        viewHolder.itemView.setOnClickListener(new StickerClickListener(this, viewHolder));
    }

    public final static class StickerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Target of the thumbnail load. It is cleared through Glide when the item has no
         * compressed image.
         */
        private ImageView thumbView;
        EditorCallback listener;
        ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.stickerThumb);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }


    }
}
