/*
 * RecyclerView adapter over AdItem entries. It inflates one card per item, and bind fills the
 * texts, starts the logo load and installs a click handler that opens the item's URL. The list is
 * held by reference, and getItemCount reads its current size.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * The recommended apps: logo, name and description; a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private final FragmentActivity activity;
    private final ImageLoader imageLoader;
    private final ArrayList<AdItem> apps;

    public AppListAdapter(FragmentActivity activity, ImageLoader imageLoader, ArrayList<AdItem> apps) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The click handler is set again on each bind, so a recycled holder always opens the link
        // of the item bound last.
        holder.bind(activity, imageLoader, apps.get(position));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView appLogo;
        final TextView appName;
        final TextView appDescription;

        AppViewHolder(View itemView) {
            super(itemView);
            appLogo = (ImageView) itemView.findViewById(R.id.appLogo);
            appName = (TextView) itemView.findViewById(R.id.appName);
            appDescription = (TextView) itemView.findViewById(R.id.appDescription);
        }

        void bind(final android.app.Activity activity, ImageLoader imageLoader, final AdItem item) {
            appName.setText(item.getName());
            appDescription.setText(item.getAppDescription());
            // A null or empty thumbnail path starts no load.
            if (item.getAppLogoThumbnailImg() != null && item.getAppLogoThumbnailImg().length() > 0) {
                imageLoader.loadPath(appLogo, item.getAppLogoThumbnailImg(), new ImageLoadCallback() {
                    // Both callbacks only return false and do nothing more.
                    @Override
                    public boolean onResourceReady(Object resource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        return false;
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty URL makes the tap do nothing.
                    if (item.getUrl() != null && item.getUrl().length() > 0)
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                }
            });
        }
    }
}
