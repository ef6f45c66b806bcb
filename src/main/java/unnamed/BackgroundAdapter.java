/*
 * Adapter that shows BackgroundItem thumbnails in sticker cards. onCreateViewHolder builds
 * holders, and onBindViewHolder starts the image load and attaches a BackgroundClickListener. That
 * listener reads itemListener and backgrounds from this adapter at click time, so the adapter's
 * fields and the caller's list are the state it shares.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * Shows BackgroundItem thumbnails. A click reports the position and the compressed image URL to
 * itemListener.
 */
public final class BackgroundAdapter extends RecyclerView.Adapter {

    /**
     * Set by the owner after construction; while it is null, clicks are ignored.
     */
    ItemClickListener itemListener;

    private Context context;
    private ImageLoader imageLoader;
    private EditorCallback backgroundListener;
    /**
     * Replaced by the constructor with the caller's list, so this first list is discarded.
     */
    ArrayList<BackgroundItem> backgrounds = new ArrayList <>();

    public BackgroundAdapter(Context context, ImageLoader imageLoader, ArrayList<BackgroundItem> list) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.backgrounds.clear();
        // The adapter keeps the caller's list itself rather than a copy. Items the caller adds
        // later show up here, but only after a notify call.
        this.backgrounds = list;
        new StringBuilder ("bgList size: ").append(list.size());
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, null);
        BackgroundViewHolder backgroundViewHolder = new BackgroundViewHolder(view);
        // The holder gets whatever backgroundListener holds at creation time; later changes do not
        // reach existing holders.
        backgroundViewHolder.selectionListener = backgroundListener;
        return backgroundViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder backgroundViewHolder = (BackgroundViewHolder) holder;
        BackgroundItem backgroundItem = backgrounds.get(position);

        String imgUrl = null;
        // Only a non-empty compressed image URL is loaded. Otherwise the spinner is hidden at
        // once, because no load will finish to hide it.
        if (backgroundItem.getCompressedImg() != null && backgroundItem.getCompressedImg().length() > 0) {
            imgUrl = backgroundItem.getCompressedImg();
        }
        if (imgUrl != null) {
            // A new ThumbnailLoadListener is made for each bind, tied to this adapter and this
            // holder.
            imageLoader.loadFullSize(backgroundViewHolder.thumbView, imgUrl, new ThumbnailLoadListener(this, backgroundViewHolder));
        } else {
            backgroundViewHolder.progressBar.setVisibility(View.GONE);
        }

        // A new listener is set on every bind. It reads the holder's adapter position at click
        // time, not the position bound here.
        backgroundViewHolder.itemView.setOnClickListener(new BackgroundClickListener(this, backgroundViewHolder));
    }

    public static final class BackgroundViewHolder extends RecyclerView.ViewHolder {
        /**
         * Copied from the adapter when the holder is created.
         */
        EditorCallback selectionListener;
        private ImageView thumbView;
        ProgressBar progressBar;

        public BackgroundViewHolder(View layoutView) {
            super(layoutView);
            // The view is looked up once per holder and reused on every bind.
            thumbView = layoutView.findViewById(R.id.stickerThumb);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
