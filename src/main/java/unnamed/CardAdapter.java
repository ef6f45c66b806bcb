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
 * The saved designs. A null item is the "create new" tile (reported as onItemClick(View, int));
 * a card reports onItemClick(int, Card) and its delete button onItemChecked.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_CARD = 1;

    private final ImageLoader imageLoader;
    final ArrayList<Card> cards;
    ItemClickListener itemClickListener;

    public CardAdapter(Activity activity, ImageLoader imageLoader, ArrayList<Card> cards) {
        this.imageLoader = imageLoader;
        this.cards = cards;
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position) == null ? TYPE_CREATE : TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CREATE)
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.card_create_new, parent, false)) {
            };
        return new BgImageAdapter.CardViewHolder(inflater.inflate(R.layout.card_bg_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CREATE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
            return;
        }
        final BgImageAdapter.CardViewHolder cardHolder = (BgImageAdapter.CardViewHolder) holder;
        Card card = cards.get(position);
        cardHolder.progressBar.setVisibility(View.VISIBLE);
        if (card.getSampleImg() != null && card.getSampleImg().length() > 0) {
            imageLoader.loadPath(cardHolder.sampleImg, card.getSampleImg(), new ImageLoadCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    cardHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    cardHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        } else {
            cardHolder.progressBar.setVisibility(View.GONE);
        }
        cardHolder.btnDelete.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(pos, cards.get(pos));
            }
        });
        cardHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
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
}
