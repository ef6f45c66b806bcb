/*
 * Supplies the game ad type; AdsListFragment does the listing.
 */
package unnamed;

/**
 * The in-house ads screen's tab of game ads.
 */
public class GamesFragment extends AdsListFragment {

    @Override
    int adType() {
        return AdsDatabaseHelper.TYPE_GAME;
    }
}
