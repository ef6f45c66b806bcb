/*
 * Adds a second view type to BgImageAdapter's card grid. A null entry in the shared cards list
 * becomes a "create new" tile, and real cards pass through the base class unchanged. The view type
 * is chosen per position from whether the entry is null, so the tile can sit anywhere in the list.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * The saved designs. A null item is the "create new" tile (reported as onItemClick(View, int));
 * a card is shown as in BgImageAdapter: onItemClick(int, Card), and its delete button onItemChecked.
 */
public class CardAdapter extends BgImageAdapter {
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_CARD = 1;

    public CardAdapter(Activity activity, ImageLoader imageLoader, ArrayList<Card> cards) {
        super(activity, imageLoader, cards);
    }

    @Override
    public int getItemViewType(int position) {
        // cards is the list given to the constructor and held by the base class. A position past
        // its end throws.
        return cards.get(position) == null ? TYPE_CREATE : TYPE_CARD;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The create layout is wrapped in the same CardViewHolder type, so it fits the base
        // adapter's holder type.
        if (viewType == TYPE_CREATE)
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_create_new, parent, false));
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CARD) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // The position is read at click time through getAdapterPosition, so it stays right after
        // items move. It is NO_POSITION (-1) once the holder has been removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on each click, so one set after binding still receives
                // clicks.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }
}
