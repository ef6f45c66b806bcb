/*
 * Reuses AdsListFragment entirely and only chooses which ad type it lists.
 */
package unnamed;

/**
 * The in-house ads screen's tab of featured ads.
 */
public class FeaturedFragment extends AdsListFragment {

    @Override
    int adType() {
        return AdsDatabaseHelper.TYPE_FEATURED;
    }
}
