/*
 * In this PagerAdapter, each page's view is its own key object. instantiateItem inflates a page,
 * adds it to the container and returns it; isViewFromObject compares by identity; destroyItem
 * removes the page. The banner loads through the shared ImageLoader, and a tap passes the ad's url
 * to EmailHelper.openLink.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * The main screen's ad carousel: one page per ad with its banner image; a tap opens the ad's link.
 */
public class AdvertisePagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<AdItem> adItems;
    private final ImageLoader imageLoader;

    public AdvertisePagerAdapter(Activity activity, ArrayList<AdItem> adItems, ImageLoader imageLoader) {
        this.activity = activity;
        this.adItems = adItems;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return adItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AdItem adItem = adItems.get(position);
        // Inflated with attachToRoot false, so the addView call below adds it exactly once.
        View page = LayoutInflater.from(activity).inflate(R.layout.item_advertise, container, false);
        ImageView bannerImage = (ImageView) page.findViewById(R.id.imgAdvertise);
        imageLoader.loadPath(bannerImage, adItem.getCompressedImg(), new ImageLoadCallback() {
            @Override
            public boolean onResourceReady(Object resource) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailHelper.openLink(activity, adItem.getUrl());
            }
        });
        // The pager expects instantiateItem to add the view itself; without this call the page
        // would stay blank.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the page lets the pager drop pages far from the current one; views are not
        // reused.
        container.removeView((View) object);
    }
}
