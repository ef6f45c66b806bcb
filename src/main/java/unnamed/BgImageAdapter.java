/*
 * Adapter over Card entries. Each bind loads the sample image, shows the spinner until that load
 * ends and sets the click handlers. The cards list and itemClickListener are package fields shared
 * with the owner. The owner changes the list and notifies, and both handlers look up positions at
 * click time.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * List of card thumbnails. A tap reports the card; saved designs (those with a re-edit id) also
 * show a delete button that reports onItemChecked.
 */
public class BgImageAdapter extends RecyclerView.Adapter<BgImageAdapter.CardViewHolder> {
    private final ImageLoader imageLoader;
    /**
     * The caller's list itself, held by reference.
     */
    final ArrayList<Card> cards;
    /**
     * Null makes both the card tap and the delete tap do nothing.
     */
    ItemClickListener itemClickListener;

    public BgImageAdapter(Activity activity, ImageLoader imageLoader, ArrayList<Card> cards) {
        this.imageLoader = imageLoader;
        this.cards = cards;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bg_image, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        Card card = cards.get(position);
        // Reset to visible on every bind, because a recycled holder may have hidden it for an
        // earlier card.
        holder.progressBar.setVisibility(View.VISIBLE);
        if (card.getSampleImg() != null && card.getSampleImg().length() > 0) {
            imageLoader.loadPath(holder.sampleImg, card.getSampleImg(), new ImageLoadCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    // Both outcomes hide the spinner, so it never stays up after a load ends.
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        } else {
            // No sample path means no load, so the spinner is hidden at once.
            holder.progressBar.setVisibility(View.GONE);
        }
        // Example: a card whose re-edit id is 5 shows the delete button, and a card whose id is
        // null hides it.
        holder.btnDelete.setVisibility(card.getReEdit_Id() != null ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; it is NO_POSITION while the item is being removed or laid
                // out, and such taps are ignored.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(pos, cards.get(pos));
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION)
                    itemClickListener.onItemChecked(pos, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView sampleImg;
        final ImageView btnDelete;
        final ProgressBar progressBar;

        CardViewHolder(View itemView) {
            super(itemView);
            sampleImg = (ImageView) itemView.findViewById(R.id.sampleImg);
            btnDelete = (ImageView) itemView.findViewById(R.id.btnDelete);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
