/*
 * Binds category items to tiles whose background cycles through the supplied gradients. The
 * constructor copies every category into filteredList, and binding, counting and click reporting
 * all read that copy, so a filter only has to rewrite filteredList and notify the adapter. Clicks
 * go to the package-visible listener, which the owner assigns after construction.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * Category names on gradient tiles (cycling through the given gradients). Shows filteredList,
 * which starts as the whole categoryList; a tap reports onItemClick(int, CatalogItem).
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    final ArrayList<CatalogItem> categoryList;
    /**
     * A separate list, filled once from categoryList in the constructor; later edits to
     * categoryList are not seen until filteredList itself is changed.
     */
    final ArrayList<CatalogItem> filteredList = new ArrayList<>();
    private final ArrayList<GradientDrawable> gradients;
    ItemClickListener listener;

    public CategoryAdapter(Activity activity, ArrayList<CatalogItem> categoryList, ArrayList<GradientDrawable> gradients) {
        this.categoryList = categoryList;
        this.gradients = gradients;
        filteredList.addAll(categoryList);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        CatalogItem item = filteredList.get(position);
        holder.categoryName.setText(item.getName());
        // The position modulo the list size picks the gradient: with three gradients, position 4
        // gets 4 % 3 = 1, the second one. A null or empty list leaves the layout's own background.
        if (gradients != null && gradients.size() > 0)
            holder.itemView.setBackground(gradients.get(position % gradients.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a tile that
                // has moved still reports its current item; NO_POSITION means the tile is being
                // removed.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION)
                    listener.onItemClick(pos, filteredList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView categoryName;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.categoryName);
        }
    }
}
