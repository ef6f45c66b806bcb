/*
 * Shows each sticker's drawable as a row of a reorderable layer list and keeps the list it was
 * given in step with drags. TouchHelperCallback reports each move and drag end through
 * ItemTouchListener; the adapter reorders the list, notifies the RecyclerView and forwards the
 * event to its LayerListener. The row's thumb touch and long press use that same listener to start
 * drags. The constructor stores the caller's list itself, so reorders and removals change it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

import java.util.Collections;
import java.util.List;

public final class LayerAdapter extends RecyclerView.Adapter implements ItemTouchListener {

    private List<Sticker> layers;
    public LayerListener listener;

    public LayerAdapter(List<Sticker> layers) {
        this.layers = layers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layer_list, parent, false);
        return new LayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LayerViewHolder layerHolder = (LayerViewHolder) holder;

        Sticker sticker = layers.get(position);
        try {
            // A fresh, mutated copy from the constant state keeps changes to the row's drawable
            // out of the sticker's own; without a constant state the sticker's drawable is shown
            // directly, and any failure is printed and leaves the row's image unchanged.
            Drawable drawable = sticker.getDrawable();
            Drawable.ConstantState constantState = drawable.getConstantState();
            Drawable newDrawable = constantState != null ? constantState.newDrawable().mutate() : null;

            layerHolder.stickerView.setImageDrawable(
                    newDrawable != null ? newDrawable : sticker.getDrawable());
        } catch (Throwable e) {
            e.printStackTrace();
        }


        layerHolder.thumbView.setOnTouchListener(new LayerTouchListener(this, layerHolder));
        layerHolder.itemView.setOnLongClickListener(new LayerLongClickListener(this, layerHolder));
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between instead of exchanging the ends: moving 1 to 3
        // on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(layers, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(layers, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        if (listener != null) {
            listener.onLayerMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemSwiped(int position) {
        layers.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDragEnd() {
        if (listener != null) {
            listener.onLayerDragEnd();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return layers == null ? 0 : layers.size();
    }

    final class LayerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerView;
        ImageView thumbView;

        public LayerViewHolder(View itemView) {
            super(itemView);
            stickerView = itemView.findViewById(R.id.stickerView);
            thumbView = itemView.findViewById(R.id.btnLayerThumb);
        }
    }

    public interface LayerListener {
        void onLayerMoved(int fromPosition, int toPosition);

        void onLayerDragEnd();

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
