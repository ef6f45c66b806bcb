/*
 * Shows a searchable list of catalog categories: a fixed custom-design entry first, then the
 * categories stored locally. Each time the fragment becomes visible, it asks the server for
 * catalogs, saves the featured ones locally, and appends any stored ones not yet listed,
 * rebuilding the adapter. If there is no session token, or the server replies 400, it performs a
 * guest login; that login's listener saves the new token and calls the fetch again. A 401 that
 * carries a token retries directly. Taps open either the custom-ratio screen or the card editor
 * for the chosen catalog.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.BusinessCardMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CategoryListFragment extends Fragment implements ItemClickListener {
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRecycler;
    private RelativeLayout emptyView;
    /**
     * Local category store, read by loadLocalCategories and written with featured catalogs from
     * the server; it is created in onCreate, so it is null before then.
     */
    private CatalogStore categoryDatabase;
    /**
     * Used only to check whether a server catalog id already has a sync-status record, which
     * decides between update and insert.
     */
    private CatalogDatabase catalogDatabase;
    private EditText searchEdit;
    /**
     * Backing list for the adapter. After onViewCreated, index 0 holds the custom-design entry
     * with catalog id -1, followed by stored and newly merged categories.
     */
    private ArrayList<CatalogItem> categories = new ArrayList<>();
    private ArrayList<String> gradientStartColors = new ArrayList<>();
    private ArrayList<String> gradientEndColors = new ArrayList<>();
    /**
     * Guards the 400 handler so only one guest login starts per failing load; any successful
     * catalog response clears it, allowing another attempt later.
     */
    private boolean guestLoginTried;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are built here, before onCreateView, so loadLocalCategories can read them in
        // onViewCreated.
        categoryDatabase = new CatalogStore(getActivity());
        catalogDatabase = new CatalogDatabase(getActivity());
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fetch is posted with zero delay through a Handler on the calling thread, so it runs
        // after this visibility callback returns rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                try {
                    new StringBuilder("isVisibleToUser : ").append(isVisibleToUser);
                    // Only becoming visible starts a fetch, and every such transition sends a new
                    // request; becoming hidden does nothing.
                    if (isVisibleToUser) {
                        fetchCatalogsFromServer();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }, 0);
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.listAllCategory);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        searchEdit = (EditText) view.findViewById(R.id.searchIP);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        categoryRecycler.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing first keeps a recreated view from stacking duplicate entries in the shared
        // list.
        categories.clear();
        // Id -1 marks the synthetic entry that onItemClick sends to the custom-ratio screen
        // instead of the card editor.
        categories.add(new CatalogItem(-1, getString(R.string.btnCustomDesign), 0));
        categories.addAll(loadLocalCategories());
        setupAdapter();
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edt) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.equals("")) {
                    CategoryAdapter adapter = categoryAdapter;
                    String query = s.toString().toUpperCase();
                    String lowerQuery = query.toLowerCase();
                    // Filter the adapter's full list by name
                    adapter.filteredList.clear();
                    // An empty query restores the whole list; otherwise each name is matched by a
                    // case-insensitive substring test, so "bus" keeps "Business".
                    if (query.length() == 0) {
                        adapter.filteredList.addAll(adapter.categoryList);
                    } else {
                        for (CatalogItem item : adapter.categoryList) {
                            if (item != null && item.getName().toLowerCase().contains(lowerQuery)) {
                                adapter.filteredList.add(item);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Toggle the empty view depending on whether anything matched
                    if (adapter.filteredList.size() > 0) {
                        if (adapter.listener != null) {
                            // The position argument is unused; the Boolean carries whether the
                            // results are empty, and onItemChecked below turns that into list and
                            // empty-view visibility.
                            adapter.listener.onItemChecked(0, false);
                        }
                    } else if (adapter.listener != null) {
                        adapter.listener.onItemChecked(0, true);
                    }
                }
            }
        });
    }

    /**
     * Public because GuestLoginListener calls it after saving a guest token. With a non-empty
     * token it enqueues one catalog request; otherwise it falls back to guestLogin, whose success
     * calls this method again.
     */
    public final void fetchCatalogsFromServer() {
        try {
            String sessionToken = SessionManager.getInstance().getSessionToken();
            if (sessionToken != null && sessionToken.length() != 0) {
                final CatalogRequest catalogRequest = new CatalogRequest();
                // The sub-category id comes from a string resource; if it is not a valid integer,
                // Integer.valueOf throws and the outer catch ends the fetch before any request is
                // sent.
                catalogRequest.setSubCategoryId(Integer.valueOf(getActivity().getString(R.string.sticker_sub_cat_id)));
                // The request also carries the stored last sync time; this fragment never writes
                // that value back.
                catalogRequest.setLastSyncTime(SessionManager.getInstance().getCategoryLastSyncTime());
                String json = new Gson().toJson(catalogRequest, CatalogRequest.class);
                Map<String, String> headers = new HashMap<>();
                // The token is sent in a Bearer Authorization header, and the body is the request
                // serialized by Gson.
                headers.put("Authorization", "Bearer " + sessionToken);
                final ApiRequest<CatalogListResponse> apiRequest =
                        new ApiRequest<>("https://backend.example/api/public/api/getCatalogBySubCategoryIdWithLastSyncTime",
                                json,
                                CatalogListResponse.class,
                                headers
                                , new Response.Listener<CatalogListResponse>() {
                            @Override
                            public void onResponse(CatalogListResponse response) {
                                // Any successful response resets the guard, so a later 400 can
                                // trigger one more guest login.
                                guestLoginTried = false;
                                // A null activity means the fragment was detached while the
                                // request was in flight, so the response is dropped without
                                // touching views or stores.
                                if (getActivity() != null && response != null && response.getData() != null && response.getData().getCategoryList() != null) {
                                    if (response.getData().getCategoryList().size() > 0) {
                                        new StringBuilder("Category List :").append(response.getData().getCategoryList().size());
                                        for (CatalogItem catalogItem : response.getData().getCategoryList()) {
                                            // Only catalogs flagged as featured (value 1) are
                                            // saved; the rest of the response is ignored.
                                            if (catalogItem.getIsFeatured() == 1) {
                                                if (catalogDatabase != null && categoryDatabase != null) {
                                                    // A sync-status record for this catalog id means the
                                                    // stored category is updated; otherwise it is added.
                                                    // Both stores exist once onCreate has run.
                                                    if (catalogDatabase.isRecordExist(BusinessCardContentProvider.CONTENT_URI_SYNC_STATUS, "sync_catalog_id", Long.valueOf(catalogItem.getCatalogId()))) {
                                                        categoryDatabase.updateCategory(catalogItem);
                                                    } else {
                                                        categoryDatabase.addCategory(catalogItem);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Append stored categories that are not shown yet
                                    final ArrayList<CatalogItem> catalogItems = loadLocalCategories();
                                    final ArrayList<CatalogItem> allCategory = new ArrayList<>();
                                    // The snapshot is taken once, before the loop, and each stored
                                    // item is compared against it by catalog id.
                                    allCategory.addAll(categories);
                                    new StringBuilder("categoryList size: ").append(categories.size());
                                    for (CatalogItem category : catalogItems) {
                                        boolean isCategoryPresent = false;
                                        final int catalogId = category.getCatalogId();
                                        // Linear scan per stored item. For example, with
                                        // categories [-1, 5, 7] and stored [5, 7, 9], only 9 is
                                        // missing, so 9 is appended.
                                        for (Iterator it = allCategory.iterator(); it.hasNext(); ) {
                                            CatalogItem catItem = (CatalogItem) it.next();
                                            if (catItem != null && catItem.getCatalogId() == catalogId) {
                                                isCategoryPresent = true;
                                            }
                                        }
                                        new StringBuilder("Catalog_id: ").append(category.getCatalogId());
                                        if (!isCategoryPresent) {
                                            categories.add(category);
                                            // Each appended item rebuilds the adapter and its
                                            // gradients, and the view refreshes through setAdapter
                                            // rather than a change notification.
                                            setupAdapter();
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                if (getActivity() != null) {
                                    if (error instanceof ApiError) {
                                        final ApiError apiError = (ApiError) error;
                                        new StringBuilder("Status Code: ").append(apiError.getCode());
                                        // An ApiError with any other code falls out of the switch
                                        // and returns without reporting; only failures that are
                                        // not ApiError reach ErrorReporter.
                                        switch (apiError.getCode()) {
                                            // A guest login (which reruns the request) is tried
                                            // once per failing load.
                                            case 400:
                                                if (!guestLoginTried) {
                                                    guestLoginTried = true;
                                                    guestLogin();
                                                }
                                                break;
                                            // On 401 a non-empty errCause is stored as the new
                                            // session token and the request is retried; without
                                            // one it is not retried.
                                            case 401:
                                                final String errCause = apiError.getErrCause();
                                                if (errCause != null && !errCause.isEmpty()) {
                                                    SessionManager.getInstance().setSessionToken(errCause);
                                                    // The retry reruns the whole method, so another 401
                                                    // carrying a cause stores that token and retries
                                                    // again.
                                                    fetchCatalogsFromServer();
                                                }
                                                break;
                                        }
                                        return;
                                    }
                                    ErrorReporter.report(error);
                                }
                            }
                        });
                apiRequest.setShouldCache(false);
                // Volley's DefaultRetryPolicy takes a timeout, a maximum retry count and a backoff
                // multiplier. Zero retries means the only retries are the explicit ones in the
                // error handler.
                apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1.0f));
                VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(apiRequest);
                return;
            }
            // Reached only when no usable token is stored. The guest login's listener saves a
            // token and calls this method again, which then takes the request path.
            guestLogin();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void guestLogin() {
        try {
            // Sends an empty JSON object with no extra headers; GuestLoginListener handles
            // success, and failures are only reported.
            final ApiRequest<GuestLoginResponse> guestLoginRequest = new ApiRequest<>("https://backend.example/api/public/api/doLoginForGuest", "{}", GuestLoginResponse.class, null, new GuestLoginListener(this), new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());
                    if (getActivity() != null) {
                        ErrorReporter.report(error);
                    }
                }
            });
            // The request is always built, but it is enqueued only while the fragment is attached,
            // because the queue is obtained through the activity's application context.
            if (getActivity() != null) {
                guestLoginRequest.setShouldCache(false);
                guestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1.0f));
                VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(guestLoginRequest);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns a new list on each call, empty when the store has not been created yet, so callers
     * may change it freely.
     */
    private ArrayList<CatalogItem> loadLocalCategories() {
        final ArrayList<CatalogItem> catalogItems = new ArrayList<>();
        if (categoryDatabase != null) {
            catalogItems.clear();
            catalogItems.addAll(categoryDatabase.getAllCategories());
            new StringBuilder("Total Category : ").append(catalogItems.size());
        }
        return catalogItems;
    }

    /**
     * Pairs start and end colors at the same index into left-to-right gradients for the adapter;
     * both color lists are fields and are appended to on every call.
     */
    private ArrayList<GradientDrawable> buildGradients() {
        final ArrayList<GradientDrawable> list = new ArrayList<>();
        gradientStartColors.add("#d62739");
        gradientStartColors.add("#506ff1");
        gradientStartColors.add("#6095fd");
        gradientStartColors.add("#d57eeb");
        gradientStartColors.add("#fdbd72");
        gradientStartColors.add("#00bcff");
        gradientStartColors.add("#6e7cff");
        gradientStartColors.add("#a339c9");
        gradientStartColors.add("#36c930");
        gradientStartColors.add("#26e9a3");
        gradientStartColors.add("#8d53df");
        gradientEndColors.add("#ed5565");
        gradientEndColors.add("#e58df2");
        gradientEndColors.add("#96fcf7");
        gradientEndColors.add("#fcc889");
        gradientEndColors.add("#ff9997");
        gradientEndColors.add("#40d3f9");
        gradientEndColors.add("#ff53ff");
        gradientEndColors.add("#ef7b7b");
        gradientEndColors.add("#cfe14b");
        gradientEndColors.add("#0fbdd9");
        gradientEndColors.add("#6ebdf4");

        for (int i = 0; i < gradientStartColors.size(); i++) {
            list.add(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor(gradientStartColors.get(i)),
                            Color.parseColor(gradientEndColors.get(i))}));
        }
        return list;
    }

    private void setupAdapter() {
        // A new adapter is made on each call around the shared categories list, with gradients
        // from buildGradients.
        categoryAdapter = new CategoryAdapter(getActivity(), categories, buildGradients());
        // Registering this fragment sends item taps to onItemClick and the search filter's
        // empty-state signal to onItemChecked.
        categoryAdapter.listener = this;
        categoryRecycler.setAdapter(categoryAdapter);
    }

    @Override
    public void onItemChecked(int position, Boolean isChecked) {
        new StringBuilder("isChecked : ").append(isChecked);
        // True shows the empty view and hides the list; false does the reverse.
        if (isChecked) {
            emptyView.setVisibility(View.VISIBLE);
            categoryRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            categoryRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(final int position, final Object item) {
        try {
            // A null item, or one that is not a CatalogItem, makes this cast or the id read throw;
            // the outer catch prints and ignores it.
            CatalogItem catalog = (CatalogItem) item;
            // Id -1 is the synthetic custom-design entry added in onViewCreated; it opens
            // CustomRatioFragment in the generic host activity under the same extra key used
            // elsewhere.
            if (catalog.getCatalogId() == -1) {
                CustomRatioFragment fragment = new CustomRatioFragment();
                Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
                startActivity(intent);
            } else {
                final int catalogId = catalog.getCatalogId();
                try {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        final Intent intent = new Intent(activity, BusinessCardMainActivity.class);
                        // The chosen id reaches the editor under the "catalog_id" extra.
                        intent.putExtra("catalog_id", catalogId);
                        startActivity(intent);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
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

}
