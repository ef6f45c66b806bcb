/*
 * Lists card sizes from a CustomRatioItem list in a grid. Each bind writes the size as whole
 * numbers and resizes an inner box so that its longer side fills 80 dp and the other side keeps
 * the ratio. Taps report the item at the current adapter position to itemClickListener, which the
 * owner sets.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * Grid of card sizes: each cell shows a box of the ratio's shape with "width x height"; a tap
 * reports onItemClick(int, CustomRatioItem).
 */
public class CustomRatioAdapter extends RecyclerView.Adapter<CustomRatioAdapter.RatioViewHolder> {
    private final Activity activity;
    private final ArrayList<CustomRatioItem> items;
    ItemClickListener itemClickListener;

    public CustomRatioAdapter(Activity activity, ImageLoader imageLoader, ArrayList<CustomRatioItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_custom_ratio, parent, false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RatioViewHolder holder, int position) {
        CustomRatioItem item = items.get(position);
        // intValue truncates, so a width of 1050.9 shows as 1050. Both sizes must be non-null,
        // because unboxing null throws.
        holder.ratioText.setText(item.getWidth().intValue() + " x " + item.getHeight().intValue());
        // The box keeps the ratio's shape inside a square cell.
        int box = (int) (80 * activity.getResources().getDisplayMetrics().density);
        float max = Math.max(item.getWidth(), item.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ratioBox.getLayoutParams();
        // Example at density 2: the box is 160 px; for 1050 x 600 the max is 1050, giving 160 x 91
        // px. The cast requires the box's parent to be a FrameLayout.
        params.width = (int) (box * item.getWidth() / max);
        params.height = (int) (box * item.getHeight() / max);
        holder.ratioBox.setLayoutParams(params);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(pos, items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class RatioViewHolder extends RecyclerView.ViewHolder {
        final View ratioBox;
        final TextView ratioText;

        RatioViewHolder(View itemView) {
            super(itemView);
            ratioBox = itemView.findViewById(R.id.ratioBox);
            ratioText = (TextView) itemView.findViewById(R.id.ratioText);
        }
    }
}
