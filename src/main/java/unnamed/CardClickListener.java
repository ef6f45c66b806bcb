/*
 * Handles taps on card items in FeaturedSampleListFragment. A paid card opens a purchase screen
 * unless the app has already been bought. Other cards are passed to the hosting activity, gated by
 * an interstitial ad for users who have not purchased. Any exception is printed and swallowed.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

final class CardClickListener implements ItemClickListener {
    final FeaturedSampleListFragment fragment;

    CardClickListener(FeaturedSampleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, Object item) {
        try {
            if (item != null && item instanceof Card) {
                new StringBuilder("Card Click -> ").append(item.toString());
                Card card = (Card) item;
                if (card != null) {
                    // The card is stored on the fragment before any branch, so it is kept even
                    // when the purchase screen opens instead.
                    fragment.selectedCard = card;
                    // Paid cards require a purchase first
                    if (card.getIsFree() == 0 && !SessionManager.getInstance().isPurchased()) {
                        final Intent intent = new Intent(fragment.getActivity(), BaseFragmentActivity.class);
                        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new PurchaseAppFragment());
                        fragment.startActivity(intent);
                        return;
                    }
                    // This cast assumes the host is NEWBusinessCardMainActivity; any other host
                    // throws, and the outer catch swallows the error.
                    NEWBusinessCardMainActivity activity = (NEWBusinessCardMainActivity) fragment.getActivity();
                    if (SessionManager.getInstance().isPurchased()) {
                        activity.handleCurrentPage();
                    } else if (activity.interstitialAd != null && activity.interstitialAd.isLoaded()) {
                        // When an ad is shown, handleCurrentPage is not called from this listener.
                        activity.interstitialAd.show();
                    } else {
                        // If no ad is loaded yet, one is requested for later and the page is
                        // handled at once.
                        activity.loadInterstitial();
                        activity.handleCurrentPage();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position, String value) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemChecked(int position, Boolean isChecked) {

    }
}
