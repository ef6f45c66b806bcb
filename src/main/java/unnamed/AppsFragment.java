/*
 * Supplies the app ad type to the shared ads list screen.
 */
package unnamed;

/**
 * The in-house ads screen's tab of app ads.
 */
public class AppsFragment extends AdsListFragment {

    @Override
    int adType() {
        return AdsDatabaseHelper.TYPE_APP;
    }
}
