/*
 * Ties an interstitial ad to the editor: only closing the ad has an effect, loading the next ad
 * and then saving the image; the other callbacks just pass through to AdListener.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final EditorFragment editor;

    InterstitialAdListener(EditorFragment editor) {
        this.editor = editor;

    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        // The next ad is loaded before the editor continues the save the ad interrupted.
        editor.loadInterstitial();
        editor.saveImage();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // A failed load triggers no save from this listener.
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }
}
