/*
 * Builds ad requests in one place, so every banner and interstitial in the app is requested the
 * same way.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The app's ad helper: builds ad requests and loads the banner of a screen.
 */
public final class AdRequests {

    private final Activity activity;

    public AdRequests(Activity activity) {
        this.activity = activity;
    }

    /** Loads a banner into the given view, if the screen has one. */
    public void attachAdView(AdView adView) {
        if (adView != null) {
            adView.loadAd(createAdRequest());
        }
    }

    public static AdRequest createAdRequest() {
        // Returns a fresh, default request on each call, with no extras set on the builder.
        return new AdRequest.Builder().build();
    }
}
