/*
 * Binds AdItem rows using AppListAdapter's view holder and the card_app_item layout, so this list
 * looks like the recommended-apps list. All per-row binding is done by the holder's bind method.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * The in-house apps on the share screen, in the rows of the recommended-apps list.
 */
public class AdAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private final Activity activity;
    /**
     * The list is held by reference; changes to it appear only after the adapter is notified.
     */
    private final ArrayList<AdItem> ads;
    private final ImageLoader imageLoader;

    public AdAdapter(Activity activity, ArrayList<AdItem> ads, ImageLoader imageLoader) {
        this.activity = activity;
        this.ads = ads;
        this.imageLoader = imageLoader;
    }

    @Override
    public AppListAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppListAdapter.AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppListAdapter.AppViewHolder holder, int position) {
        // The position indexes the list directly, so the list must not change size without a
        // notify call.
        holder.bind(activity, imageLoader, ads.get(position));
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }
}
