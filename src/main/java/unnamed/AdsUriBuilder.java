/*
 * Builds the ads provider's authority from two string resources joined by a dot, so it can differ
 * between apps.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.nra.biodatamaker.R;

/**
 * Content URIs of the in-house ads provider.
 */
public class AdsUriBuilder {

    public static String authority(Context context) {
        // For example, resources "a.b" and "ads" give the authority a.b.ads.
        return context.getString(R.string.app_content_provider) + "." + context.getString(R.string.ob_ads_content_provider);
    }

    public static Uri build(Context context, String table) {
        return Uri.parse("content://" + authority(context) + "/" + table);
    }
}
