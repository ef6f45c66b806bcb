/*
 * Shows a tabbed pager of background choices. The first tab is always the own-image picker,
 * followed by one list tab for each catalog fetched from the backend. loadCatalogs needs a session
 * token and falls back to loginAsGuest when there is none. A successful response merges new
 * non-featured catalogs into catalogList, and rebuildPages then rebuilds the adapter from that
 * list. A 400 or 401 from the catalog call leads to a guest login or a retry with a new token. Ads
 * are attached only for users who have not purchased. Activity results are passed on to the
 * current page when it is the picker.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BgCatalogFragment extends Fragment implements
        View.OnClickListener, ItemClickListener {

    /**
     * Handed to every BackgroundListFragment this fragment creates, both in pager pages and in
     * pushed fragments.
     */
    private EditorCallback listener;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView cancelButton;
    private RelativeLayout errorLayout, emptyLayout;
    private CatalogPagerAdapter pagerAdapter;
    private ImageLoader imageLoader;
    /**
     * Lives as long as the fragment instance, so a new view reuses catalogs already loaded, and
     * merges skip ids already present.
     */
    private ArrayList<CatalogItem> catalogList = new ArrayList<>();

    private int fallbackCount = 1;
    /**
     * Limits the guest login triggered by a 400 to once; a successful catalog response clears it
     * again.
     */
    private boolean guestLoginTried;
    int orientation = AppConstants.ORIENTATION_PORTRAIT;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built with the child fragment manager so pager pages belong to this fragment;
        // rebuildPages clears and refills this same instance.
        pagerAdapter = new CatalogPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context so the loader does not keep a reference to the activity.
        imageLoader = new ImageLoaderImpl(getActivity().getApplicationContext());
        adLoader = new AdRequests(getActivity());
        Bundle b=getArguments();
        if (b!=null){
            orientation=b.getInt("orientation");
            new StringBuilder("ORIENTATION : ").append(orientation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.background_fragment_main_new,container,false);

        viewPager = (ViewPager) view
                .findViewById(R.id.viewpager);
        cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyView);
        TextView labelError = (TextView) view.findViewById(R.id.labelError);
        String format = getString(R.string.err_error_list);
        // The error text is a format string filled with the app name.
        labelError.setText(String.format(format, getString(R.string.app_name)));
        adView = (AdView) view.findViewById(R.id.adView);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ads are attached only for users who have not purchased; onResume and onPause hide the
        // view once a purchase is recorded.
        if (!SessionManager.getInstance().isPurchased()) {
            if (adView != null) {
                adLoader.attachAdView(adView);
            }
        }

        cancelButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        // Either way the catalogs are fetched again; the flag only records whether a list already
        // existed.
        if (catalogList.size() > 0) {
            loadCatalogs(false);
        } else {
            loadCatalogs(true);
        }
    }

    /**
     * Rebuilds every tab from catalogList, so the page count is the catalog count plus one. For
     * example, 3 catalogs give 4 tabs, with the picker at index 0.
     */
    private void rebuildPages() {

        try {
            // Tabs, pager views and both adapter lists are cleared, and the adapter is detached
            // and reattached so the pager drops its old pages before new ones are added.
            CatalogPagerAdapter pagerAdapter = this.pagerAdapter;
            tabLayout.removeAllTabs();
            viewPager.removeAllViews();
            pagerAdapter.fragments.clear();
            pagerAdapter.titles.clear();
            viewPager.setAdapter(null);
            viewPager.setAdapter(this.pagerAdapter);

            // The picker page gets the same orientation argument as the list pages, so its result
            // selects the matching class.
            BackgroundImagePickFragment backgroundImagePickFragment = new BackgroundImagePickFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("orientation",orientation);
            backgroundImagePickFragment.setArguments(bundle);
            this.pagerAdapter.addPage(backgroundImagePickFragment, "Pick Your Own");

            for (int i = 0; i < catalogList.size(); i++) {
                BackgroundListFragment backgroundListFragment = new BackgroundListFragment();
                backgroundListFragment.listener = listener;
                Bundle arg = new Bundle();
                arg.putInt("catalog_id", catalogList.get(i).getCatalogId());
                arg.putInt("orientation",orientation);
                backgroundListFragment.setArguments(arg);
                this.pagerAdapter.addPage(backgroundListFragment, catalogList.get(i).getName());
            }
            viewPager.setAdapter(this.pagerAdapter);
            // Builds the tabs from the adapter, taking labels from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            getActivity().finish();
        } else if (id == R.id.errorView) {
            loadCatalogs(true);
        }
    }

    @Override
    public void onItemClick(int position, String title) {

    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public void onItemClick(int position, Object object) {
        // The object must be a CatalogItem, or the cast throws; null is ignored.
        CatalogItem catalogItem = (CatalogItem) object;
        if (catalogItem != null) {
            BackgroundListFragment fragment = new BackgroundListFragment();
            fragment.listener = listener;
            Bundle args = new Bundle();
            args.putInt("catalog_id", catalogItem.getCatalogId());
            args.putInt("orientation",orientation);
            fragment.setArguments(args);

            new StringBuilder("fragment -> ").append(fragment.getClass().getName());
            // Replaces the activity's layoutFHostFragment container rather than a pager page. Back
            // pops it, using the class name as the back stack entry name.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.replace(R.id.layoutFHostFragment, fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemChecked(int position, Boolean isChecked) {

    }

    /**
     * Fetches catalogs for the sub-category id in the bg_sub_cat_id resource, which must parse as
     * an integer. The spinner flag is passed on unchanged when a 401 leads to a retry.
     */
    final void loadCatalogs(final Boolean spinner) {
        CatalogRequest request = new CatalogRequest();
        request.setSubCategoryId(Integer.parseInt(getString(R.string.bg_sub_cat_id)));

        String sessionToken = SessionManager.getInstance().getSessionToken();
        // Without a token no catalog request is sent; only the guest login is started.
        if (sessionToken == null || sessionToken.length() == 0) {
            loginAsGuest();
            return;
        }

        Gson gson = new Gson();
        String requestJSON = gson.toJson(request, CatalogRequest.class);
        String api = "https://backend.example/api/public/api/getCatalogBySubCategoryId";

        new StringBuilder("API_TO_CALL: ").append(api).append("\tRequest: \n").append(requestJSON);
        spinner.booleanValue();
        Map<String, String> params = new HashMap<>();
        params.put("Authorization", "Bearer " + sessionToken);

        ApiRequest<CatalogResponse> apiRequest = new ApiRequest<>(api, requestJSON, CatalogResponse.class, params, new Response.Listener<CatalogResponse>() {
            @Override
            public void onResponse(CatalogResponse response) {
                // A successful response allows a later 400 to try a guest login again.
                guestLoginTried = false;
                onLoadFinished();
                // onLoadFinished runs first, so the load counts as finished even when the fragment
                // has detached and the result is dropped.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ArrayList<CatalogItem> responseCatalogs = new ArrayList<>();
                if (response.getResponse() != null) {
                    if (response.getResponse().catalogList != null && response.getResponse().catalogList.size() != 0) {
                        new StringBuilder("getAllBgImageCatalogRequest Response : ").append(response.getResponse().catalogList.size());
                        responseCatalogs.clear();
                        for (CatalogItem item : response.getResponse().catalogList) {
                            // Only catalogs whose featured flag is 0 are kept.
                            if (item.getIsFeatured() == 0) {
                                responseCatalogs.add(item);
                            }
                        }
                    }
                }
                if (responseCatalogs.size() > 0) {
                    ArrayList<CatalogItem> addedCatalogs = new ArrayList<>();

                    ArrayList<CatalogItem> catalogDetailList = new ArrayList<>();
                    // Snapshot of the list before merging; the id check compares against it.
                    catalogDetailList.addAll(catalogList);

                    new StringBuilder("catalogDetailList size: ").append(catalogList.size());
                    // Add only catalogs that are not already listed online
                    for (CatalogItem catalogDetail : responseCatalogs) {
                            int catalogId = catalogDetail.getCatalogId();
                            boolean found = false;
                            // Null and offline entries are skipped, so an id counts as present
                            // only if a listed online catalog has it. Example: with online ids {5,
                            // 7} listed and a response of {7, 9}, only 9 is appended, and
                            // rebuildPages runs once.
                            for (CatalogItem detail : catalogDetailList) {
                                if (detail == null || detail.isOffline())
                                    continue;
                                if (detail.getCatalogId() == catalogId) {
                                    found = true;
                                }
                            }
                            new StringBuilder("Catalog_id: ").append(catalogDetail.getCatalogId());

                            if (!found) {
                                catalogList.add(catalogDetail);
                                addedCatalogs.add(catalogDetail);
                            }
                        }
                        if (addedCatalogs.size() > 0) {
                            rebuildPages();
                        }
                    if (catalogList.size() == 0) {
                        rebuildPages();
                    }
                    if (catalogList.size() == 0) {
                        rebuildPages();
                    }
                } else {
                    // With no usable catalogs in the response, pages are still rebuilt from the
                    // existing list, which may leave only the picker tab.
                    if (catalogList.size() == 0) {
                        if (catalogList.size() == 0) {
                            rebuildPages();
                        }
                    } else {
                        rebuildPages();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("Response:").append(error.getMessage());
                // Detached: the load is closed without touching views.
                if (getActivity() == null || !isAdded()) {
                    onLoadFinished();
                    return;
                }
                if (error instanceof ApiError) {
                    boolean notify = true;
                    ApiError apiError = (ApiError) error;
                    new StringBuilder("Status Code: ").append(apiError.getCode());
                    // On the first 400 of a load a guest login starts, whose success reloads the
                    // catalogs. On 401 a non-empty error cause is stored as the new token and the
                    // load is retried. Otherwise the error is handled as any other status below.
                    switch (apiError.getCode()) {
                        case 400:
                            if (!guestLoginTried) {
                                guestLoginTried = true;
                                // guestLoginTried is set first, so a second 400 before a success
                                // is treated as an ordinary error.
                                loginAsGuest();
                                notify = false;
                            }
                            break;
                        case 401:
                            // A 401 with a non-empty error cause uses it as the new token. A 401
                            // without one falls through to ordinary error handling.
                            String newToken = apiError.getErrCause();
                            if (newToken != null && !newToken.isEmpty()) {
                                SessionManager.getInstance().setSessionToken(newToken);
                                loadCatalogs(spinner);
                                notify = false;
                            }
                            break;
                    }

                    if (notify) {
                        new StringBuilder("getAllBgImageRequest Response:").append(apiError.getMessage());
                        // On an unhandled error the picker tab is still shown if nothing is
                        // loaded; a loaded list is left as it is.
                        if (catalogList.size() == 0) {
                            rebuildPages();
                        }
                    }
                } else {
                    ErrorReporter.report(error);
                    if (catalogList.size() == 0) {
                        rebuildPages();
                    }
                }
                // Also reached on the 400 and 401 paths that start another request.
                onLoadFinished();
            }
        });

        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            apiRequest.addParameter("api_name", api);
            apiRequest.addParameter("request_json", requestJSON);
            // Caching stays on, but the entry is soft-expired first. Volley may then deliver a
            // cached copy before the network result, and the id check above keeps the second
            // delivery from adding duplicates.
            apiRequest.setShouldCache(true);
            VolleyQueue.getInstance(activity.getApplicationContext()).getRequestQueue().getCache().invalidate(apiRequest.getCacheKey(), false);
            // Zero retries: one attempt, bounded by REQUEST_TIMEOUT.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(apiRequest);
        }
    }


    /**
     * Posts an empty JSON body with no headers and is never cached, so each call reaches the
     * network. Success goes to BgCatalogGuestLoginListener. On failure the error is reported and, if
     * nothing is loaded, the picker page is still shown.
     */
    private void loginAsGuest() {
        String api = "https://backend.example/api/public/api/doLoginForGuest";
        ApiRequest<GuestLoginResponse> guestLoginRequest = new ApiRequest<>(api, "{}", GuestLoginResponse.class, null,
                new BgCatalogGuestLoginListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ErrorReporter.report(error);
                // With nothing loaded, the pager is rebuilt so the picker tab is still available.
                if (catalogList.size() == 0) {
                    rebuildPages();
                }
            }
        });
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            guestLoginRequest.setShouldCache(false);
            guestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(guestLoginRequest);
        }
    }

    private AdRequests adLoader;
    private AdView adView;

    /**
     * Only hides the view; the ad stays attached.
     */
    private void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Checked on both resume and pause so a purchase recorded while the fragment was away
            // hides the ad when it returns.
            if (SessionManager.getInstance().isPurchased()) {
                hideAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (SessionManager.getInstance().isPurchased()) {
                hideAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // currentFragment is the page the pager last made primary, so results reach the picker
        // only while its tab is selected.
        if ((pagerAdapter != null) && (pagerAdapter.currentFragment != null)
                && (pagerAdapter.currentFragment instanceof BackgroundImagePickFragment)) {
            pagerAdapter.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onLoadFinished() {

    }

    /**
     * Holds pages in two parallel lists that addPage keeps the same length, so a position indexes
     * both. getItem returns the stored instance rather than a new one.
     */
    public final class CatalogPagerAdapter extends FragmentStatePagerAdapter {

        final ArrayList<Fragment> fragments = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();
        Fragment currentFragment;

        public CatalogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the visible page for onActivityResult forwarding before the superclass
            // updates its own state.
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
