package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: File contains the required methods to view the sticker categories
 * and select one of the sticker categories.
 *
 * @see StickerListFragment
 * @see Fragment
 * @see ItemClickListener
 * @see View.OnClickListener
 */

public final class StickerMainFragment extends Fragment implements View.OnClickListener, ItemClickListener {

    /**
     * Created in onAttach with the child fragment manager, so the sticker pages are nested
     * fragments of this one, and a fresh adapter is made on every attach.
     */
    private StickerPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * This list lives on the fragment instance, not on its view, so it keeps its items when the
     * view is destroyed and rebuilt from the back stack. Tab order follows the order of this list.
     */
    private ArrayList<CatalogItem> catalogs = new ArrayList<>();
    private int selectedIndex = 1;
    private boolean guestLoginTried;
    // This member variable to keep track of the device orientation.
    int orientation = AppConstants.ORIENTATION_PORTRAIT;
    private ImageLoader imageLoader;
    // This member variable to handle the click on the cancel button.
    private ImageView cancelButton;
    private TabLayout tabLayout;

    /**
     * This member variables provide the instances across the Fragment.
     */
    private EditorCallback editorListener;
    private RelativeLayout errorView;
    private RelativeLayout emptyView;

    private AdRequests adLoader;
    private AdView adView;

    /**
     * This overridden method to initialize the Fragment pager adapter.
     *
     * @param context {@link Context} provides the handler to interact with the
     *                UI and also provides communication with the application thread.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
    }

    /**
     * This overridden method to initialize the instances of {@link ImageLoader}
     * and {@link AdRequests} and to read the {@code orientation} from the arguments.
     *
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after onAttach.
        this.imageLoader = new ImageLoaderImpl(getActivity().getApplicationContext());
        this.adLoader = new AdRequests(getActivity());
        // Capture the orientation from the Bundle.
        Bundle _params = getArguments();
        if (_params != null) {
            // The portrait default is kept only when no arguments were set. A Bundle without the
            // "orientation" key yields 0, since Bundle.getInt returns 0 for a missing key.
            orientation = _params.getInt("orientation");
        }
    }

    /**
     * This overridden method to instantiate the Fragment layout and also to handle the
     * views clicks and also to initialize the instances of the Views.
     *
     * @param inflater           {@link LayoutInflater} to instantiate the Fragment layout.
     * @param container          {@link ViewGroup} to set for the Fragment layout
     *                           inherits the layout param from the container.
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     * @return {@link View} The layout view of Fragment Main.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instantiate the layout for this fragment.
        View _view = inflater.inflate(R.layout.sticker_fragment_main_new, container, false);
        // Initialize the instance of the Views.
        this.viewPager = (ViewPager) _view.findViewById(R.id.viewpager);
        this.cancelButton = (ImageView) _view.findViewById(R.id.btnCancel);
        this.tabLayout = (TabLayout) _view.findViewById(R.id.tabLayout);
        this.errorView = (RelativeLayout) _view.findViewById(R.id.errorView);
        this.emptyView = (RelativeLayout) _view.findViewById(R.id.emptyView);
        TextView labelError = (TextView) _view.findViewById(R.id.labelError);
        // The error message is a format string that is filled in with the app name.
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        this.adView = (AdView) _view.findViewById(R.id.adView);
        // Keeps up to three sticker pages on each side of the current one alive, so swiping to a
        // nearby tab does not rebuild it.
        this.viewPager.setOffscreenPageLimit(3);
        return _view;
    }

    /**
     * This overridden method to be called immediately when this fragment's
     * layout has been instantiated. This method used to load the banner ad,
     * register the click listeners and load the catalogs.
     *
     * @param view               {@link View} The layout view of Fragment.
     * @param savedInstanceState {@link Bundle} Bundle to provide the data back
     *                           of the saved state of this fragment.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner loads only for sessions that are not ad-free, and only when the layout
        // contains an AdView.
        if (!SessionManager.getInstance().isPurchased() && adView != null) {
            this.adLoader.attachAdView(adView); // load banner view
        }
        int _catalogCount = this.catalogs.size();
        this.cancelButton.setOnClickListener(this);
        this.errorView.setOnClickListener(this);
        // The catalog list survives view recreation, so a non-empty list rebuilds the tabs on the
        // new pager at once and reloads without the loader. Both branches still ask the server.
        if (_catalogCount > 0) {
            rebuildTabs();
            loadCatalogs(false); // load catalogs from server
        } else {
            loadCatalogs(true); // load catalogs from server
        }
    }

    /**
     * This overridden method to handle all the click events that registered
     * for the view in the current Fragment.
     *
     * @param view {@link View} Current view that triggered the click event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel: {
                FragmentActivity _fragmentActivity = getActivity();
                _fragmentActivity.finish();
                break;
            }
            case R.id.errorView: {
                // Tapping the error view retries the load with the loader shown.
                loadCatalogs(true); // reload catalogs when the error view is clicked
            }
        }
    }

    /**
     * This overridden method callback method to communicate the particular
     * view events triggered from any of the attached Fragment. In this case
     * this method receives the click event from the list of stickers.
     *
     * @param viewId {@code int} The id of the view to which the events are
     *               registered.
     * @param object {@code Object} The instance of the view or object of a
     *               certain type.
     */
    @Override
    public void onItemClick(int viewId, Object object) {
        // The cast throws ClassCastException for any object that is not a CatalogItem. A null
        // object does nothing.
        CatalogItem _catalogItem = (CatalogItem) object;
        if (_catalogItem != null) {
            // Instantiate the StickerListFragment with the arguments.
            StickerListFragment _stickerFragment = new StickerListFragment();
            _stickerFragment.listener = this.editorListener;
            Bundle _params = new Bundle();
            _params.putInt("catalog_id", _catalogItem.getCatalogId());
            _params.putInt("orientation", this.orientation);
            _stickerFragment.setArguments(_params);
            // Replace the Main Fragment with the Sticker List Fragment.
            FragmentTransaction _fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            _fragmentTransaction.addToBackStack(_stickerFragment.getClass().getName());
            _fragmentTransaction.replace(R.id.layoutFHostFragment, _stickerFragment, _stickerFragment.getClass().getName());
            // This may run after state is saved, but the transaction can then be lost if the
            // activity is restored.
            _fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * This overridden method callback method to communicate the particular
     * view events triggered from any of the attached Fragment.
     *
     * @param viewId    {@code int} The id of the view to which the events are
     *                  registered.
     * @param isChecked {@code Boolean} The value returned if the view is checked
     *                  or unchecked.
     */
    @Override
    public void onItemChecked(int viewId, Boolean isChecked) {
        // This is to resolve the abstract method from the ItemClickListener and if required can be implemented.
    }

    /**
     * This overridden method callback method to communicate the particular
     * view events triggered from any of the attached Fragment.
     *
     * @param viewId The View id to which the click events is registered.
     * @param value  The String value to be passed along with the click events.
     */
    @Override
    public void onItemClick(int viewId, String value) {
        // This is to resolve the abstract method from the ItemClickListener and if required can be implemented.
    }

    /**
     * This overridden method callback method to communicate the particular
     * view events triggered from any of the attached Fragment.
     *
     * @param view  The View to which the click events is registered.
     * @param value The int value to be passed along with the click events.
     */
    @Override
    public void onItemClick(View view, int value) {
        // This is to resolve the abstract method from the ItemClickListener and if required can be implemented.
    }

    /**
     * This method to be called when there was attempt to get sticker categories
     * from the webservice. A session token is needed to fetch the sticker catalogs;
     * if none is available, a guest login is done first.
     *
     * @param showLoader Passed on when the request is done again.
     */
    void loadCatalogs(Boolean showLoader) {
        CatalogRequest _catalogRequest = new CatalogRequest();
        // The sub-category id comes from a string resource and must parse as an integer, or a
        // NumberFormatException is thrown. It is read before the token check.
        _catalogRequest.setSubCategoryId(Integer.parseInt(getString(R.string.sticker_sub_cat_id)));
        String _accessToken = SessionManager.getInstance().getSessionToken();
        // With no session token, a guest login runs first. That login calls loadCatalogs(false)
        // once a token is saved, so showLoader is not carried across.
        if (_accessToken == null || _accessToken.length() == 0) {
            loginAsGuest();
            return;
        }
        Gson _gson = new Gson();
        String _requestInputJson = _gson.toJson(_catalogRequest, CatalogRequest.class);
        String _url = "https://backend.example/api/public/api/getCatalogBySubCategoryId";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + _accessToken);
        // Construct the request string to send to the server.
        ApiRequest<CatalogResponse> _getCatalogsRequest = new ApiRequest<>(_url, _requestInputJson, CatalogResponse.class, headers,
        // Create listener for successful service response.
        new Response.Listener<CatalogResponse>() {

            @Override
            public void onResponse(CatalogResponse response) {
                guestLoginTried = false;
                // Runs before the attach check below, so it is called even when the fragment has
                // been detached.
                onLoadComplete();
                final FragmentActivity _activity = getActivity();
                if (_activity == null || !isAdded()) {
                    return;
                }
                ArrayList<CatalogItem> _catalogItems = new ArrayList<>();
                // Get the response catalogs from the server response.
                if (response.getResponse() != null
                        && response.getResponse().catalogList != null
                        && response.getResponse().catalogList.size() != 0) {
                    _catalogItems.clear();
                    for (CatalogItem _item : response.getResponse().catalogList) {
                        // Only catalogs whose isFeatured is 0 become tabs.
                        if (_item.getIsFeatured() == 0) {
                            _catalogItems.add(_item); // collect catalog items from server response excluding the featured sticker
                        }
                    }
                }
                if (_catalogItems.size() > 0) {
                    ArrayList<CatalogItem> _addedItems = addNewCatalogs(_catalogItems);
                    // The cache is soft-expired below, so Volley may deliver the cached response
                    // and then the network one. The second call adds only ids not yet listed, so
                    // the tabs are rebuilt only when something changed.
                    if (_addedItems.size() > 0) {
                        // Rebuild the tabs only when new catalogs were added.
                        rebuildTabs();
                    }
                    // Each returned item was either added or matched a listed online item, so the
                    // list is now non-empty. Both calls therefore hide the error and empty views.
                    showErrorView();
                    showEmptyView();
                } else {
                    // An empty or all-featured response leaves an existing list and its views
                    // untouched. The empty view appears only when nothing has ever been listed.
                    if (catalogs.size() == 0) {
                        showEmptyView();
                    }
                }
            }
        },
        // Create error listener for service error response.
        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                FragmentActivity _activity = getActivity();
                if (_activity == null || !isAdded()) {
                    return;
                }
                boolean _displayResponse = false;
                if (error instanceof ApiError) {
                    ApiError _apiError = (ApiError) error;
                    int _statusCode = _apiError.getCode();
                    switch (_statusCode) {
                        case 400: {
                            // One guest login per failing load; a 400 after it shows the error
                            // view as any other status does.
                            if (!guestLoginTried) {
                                guestLoginTried = true;
                                loginAsGuest();
                            } else {
                                _displayResponse = true;
                            }
                            break;
                        }
                        case 401: {
                            // Get the access token from the error response. Only a new token
                            // reloads; without one the error view logic runs.
                            String _accessToken = _apiError.getErrCause();
                            if (_accessToken != null && !_accessToken.isEmpty()) {
                                // Save the new access token for the current guest session.
                                SessionManager.getInstance().setSessionToken(_accessToken);
                                loadCatalogs(showLoader);
                                _displayResponse = false;
                            } else {
                                _displayResponse = true;
                            }
                            break;
                        }
                        default: {
                            // Any other status shows the error view only when no catalogs are
                            // listed; otherwise both views are hidden.
                            _displayResponse = true;
                            break;
                        }
                    }
                    if (_displayResponse) {
                        showErrorView();
                    }
                } else {
                    // Errors that are not ApiError are reported before the same view handling.
                    ErrorReporter.report(error); // report the error
                    showErrorView();
                }
                // Reached only while attached, because the early return above skips it.
                onLoadComplete();
            }
        });

        // The request is queued only while the fragment is attached; otherwise nothing is sent and
        // no callback runs. Its retry policy allows zero retries, so each call makes one timed
        // attempt.
        final FragmentActivity _activity = getActivity();
        if (_activity != null && isAdded()) {
            _getCatalogsRequest.addParameter("api_name", _url);
            _getCatalogsRequest.addParameter("request_json", _requestInputJson);
            _getCatalogsRequest.setShouldCache(true);
            // Invalidate the cache if any.
            Cache _cache = VolleyQueue.getInstance(_activity.getApplicationContext()).getRequestQueue().getCache();
            // With fullExpire set to false, the cached entry is marked as needing refresh but
            // kept. Volley can then deliver the cached catalogs first and still fetch from the
            // network.
            _cache.invalidate(_getCatalogsRequest.getCacheKey(), false);
            // Set the retry policy for the request if the request is failed/timeout.
            _getCatalogsRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request which handles both the successful response or error from the webservice.
            VolleyQueue.getInstance(_activity.getApplicationContext()).addToRequestQueue(_getCatalogsRequest);
        }
    }

    /**
     * Empty hook. The success path calls it even for a detached fragment; the error path calls it
     * only while attached.
     */
    public static void onLoadComplete() {

    }

    /**
     * This method is called to login as a guest from this fragment.
     */
    private void loginAsGuest() {
        // Fixed at 1, so a saved guest token always triggers a catalog reload.
        final int _reloadAfterLogin = 1;
        // The guest login posts an empty JSON object with no headers.
        ApiRequest<GuestLoginResponse> _guestLoginRequest = new ApiRequest<GuestLoginResponse>(
                "https://backend.example/api/public/api/doLoginForGuest",
                "{}",
                GuestLoginResponse.class,
                null,
                // Construct success response listener
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        String _sessionToken = response.getResponse() != null ? response.getResponse().getSessionToken() : null;
                        if (!isAdded()) {
                            return;
                        }
                        // A missing or empty token ends here silently: no error view is shown and
                        // no reload happens.
                        if (_sessionToken != null && _sessionToken.length() > 0) {
                            // Save the guest session token
                            SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                            if (_reloadAfterLogin == 1) {
                                // Get the stickers again with the new session token.
                                loadCatalogs(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FragmentActivity _activity = getActivity();
                // Login failures are reported and shown only while attached.
                if (_activity != null && isAdded()) {
                    ErrorReporter.report(error); // report the error
                    showErrorView();
                }
            }
        });
        // Invoke the guest login request
        final FragmentActivity _activity = getActivity();
        if (_activity != null && isAdded()) {
            // Guest logins are never served from cache. With zero retries, each call makes one
            // timed attempt.
            _guestLoginRequest.setShouldCache(false);
            // Set the retry policy for the request if the request is failed/timeout.
            _guestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request which handles both the successful response or error from the webservice.
            VolleyQueue.getInstance(_activity.getApplicationContext()).addToRequestQueue(_guestLoginRequest);
        }
    }

    /**
     * This overridden method to hide the ad view on screen resume when ads are turned off.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // This only hides the ad; nothing in this fragment shows it again. Errors are printed
            // rather than thrown, so the lifecycle call completes.
            if (SessionManager.getInstance().isPurchased())
                hideAdView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This overridden method to hide the ad view on screen pause when ads are turned off.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (SessionManager.getInstance().isPurchased())
                hideAdView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void hideAdView() {
        // adView is null when the layout has no AdView.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * This method is called with the catalogs fetched from the webservice and adds
     * those not yet listed.
     *
     * @param catalogs catalog items fetched from the server.
     * @return the catalog items that were added.
     */
    private ArrayList<CatalogItem> addNewCatalogs(ArrayList<CatalogItem> catalogs) {
        ArrayList<CatalogItem> catalogDetailList = new ArrayList<>();
        ArrayList<CatalogItem> newList = new ArrayList<>();
        // New items are compared against a snapshot taken before this call. Two items with the
        // same id in one response are therefore both added.
        catalogDetailList.addAll(this.catalogs);
        for (CatalogItem item : catalogs) {
            int _catalogId = item.getCatalogId();
            boolean _isContained = false;
            for (CatalogItem _item : catalogDetailList) {
                // Null and offline entries never match, so a server item that shares an id with an
                // offline entry is still added.
                if (_item == null || _item.isOffline())
                    continue;
                if (_item.getCatalogId() == _catalogId) { // compares catalog id of item with listed catalog items
                    _isContained = true;
                }
            }
            // Example: listed ids 1, 2 and server ids 2, 3, 3 make the list 1, 2, 3, 3 and return
            // 3, 3. Added items are appended in server order.
            if (!_isContained) { // adds item into list if there was no catalog item matches with new in server response
                this.catalogs.add(item);
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * This method is called after the sticker categories were added from the webservice, or
     * when the view is recreated with categories listed, and constructs tabs of the available
     * sticker categories to display.
     */
    private void rebuildTabs() {
        try {
            final StickerPagerAdapter _adapter = this.pagerAdapter;
            tabLayout.removeAllTabs();
            viewPager.removeAllViews();
            _adapter.fragments.clear();
            _adapter.titles.clear();
            // Detaching and reattaching the adapter makes the pager drop pages built from the old
            // lists.
            viewPager.setAdapter(null);
            viewPager.setAdapter(pagerAdapter);
            BackgroundColorFragment _colorFragment = new BackgroundColorFragment();
            _colorFragment.backgroundListener = this.editorListener;

            // One tab per listed catalog. fragments and titles are filled in step, so index i of
            // each belongs to the same catalog.
            for (int _index = 0; _index < this.catalogs.size(); _index++) {
                StickerListFragment _fragment = new StickerListFragment();
                _fragment.listener = this.editorListener;
                Bundle _params = new Bundle();
                _params.putInt("catalog_id", catalogs.get(_index).getCatalogId());
                _params.putInt("orientation", this.orientation);
                _fragment.setArguments(_params);
                String _name = catalogs.get(_index).getName();
                pagerAdapter.fragments.add(_fragment);
                pagerAdapter.titles.add(_name);
            }
            // The lists changed without notifyDataSetChanged. Setting the adapter again after
            // refilling makes the pager read the new count.
            viewPager.setAdapter(pagerAdapter);
            // The tabs are built from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Throwable e) {
            // A failure is only printed, which can leave fewer tabs than catalogs.
            e.printStackTrace();
        }
    }

    /**
     * The error view shows only when no catalogs are listed; otherwise both views are hidden.
     */
    private void showErrorView() {
        if (catalogs == null || catalogs.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view shows only when no catalogs are listed; otherwise both views are hidden.
     */
    private void showEmptyView() {
        if (catalogs == null || catalogs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * This inner class to provide the Fragment manager to handle the Fragments.
     */
    public final class StickerPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragment and TabLayout title member variable.
         */
        final ArrayList<Fragment> fragments = new ArrayList<>();
        /**
         * Must match fragments in length and order, because getPageTitle indexes titles by pager
         * position.
         */
        final ArrayList<String> titles = new ArrayList<>();

        /**
         * The parameterized constructor to attach the FragmentManager with this instance.
         *
         * @param fragmentManager {@link FragmentManager} FragmentManager to manage the
         *                        set of Fragment of interest.
         */
        public StickerPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * This overridden method to return the fragment instance at a given index.
         *
         * @param position Integer representing the index of the fragment desired to be returned.
         * @return {@link Fragment} Fragment instance.
         */
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. FragmentStatePagerAdapter asks for it only when that
            // page has no live fragment. A position past the list throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        /**
         * This overridden methods called to get number of the fragments contained.
         *
         * @return Integer The number of fragments.
         */
        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * This overridden method to get the title of the Fragment.
         *
         * @param position The index position of the Fragment.
         * @return {@link CharSequence} The name of the Fragment.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
// Eof.
