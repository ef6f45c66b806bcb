/*
 * Fetches a list of advertised apps from a backend and shows it in a vertical RecyclerView, with
 * separate empty and error panels. loadApps clears the list and queues a Volley request carrying a
 * Gson-built catalog request. The response listener appends entries whose link id is not yet
 * shown, then picks which panel is visible. A 400 error starts a single guest login that stores a
 * session token and reloads, and a 401 takes a token from the error and reloads. Other failures
 * show a Snackbar and, when the list is empty, the error panel, whose click calls loadApps again.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.util.ArrayList;

public class MarketingFragment extends BaseFragment implements Callback {

    /**
     * Held by reference by AppListAdapter, so it is changed in place and the adapter notified.
     */
    ArrayList<AdItem> appList = new ArrayList<>();
    private AppListAdapter appListAdapter;
    RecyclerView listAllApp;
    private ProgressDialog progress;

    RelativeLayout errorView;
    private RelativeLayout emptyView;
    /**
     * Set when a guest login starts after a 400 and cleared on any successful response, so a run
     * of 400s triggers one login between successes.
     */
    private boolean guestLoginTried;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Recommended for you");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_marketing_fragment, container, false);
        listAllApp = (RecyclerView) view.findViewById(R.id.listAllApp);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        TextView labelError = (TextView) view.findViewById(R.id.labelError);
        // The app name is filled into the error text's format string.
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        return view;
    }

    @Override
    public BaseFragment createFragment(Bundle bundle) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        listAllApp.setLayoutManager(layoutManager);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The adapter exists only if the fragment is attached here; loadApps and the response
            // listener skip notify calls when it is null.
            appListAdapter = new AppListAdapter(activity, new ImageLoaderImpl(getActivity().getApplicationContext()), appList);
            listAllApp.setAdapter(appListAdapter);
            new StringBuilder("App List Size :").append(appList.size());
        }

        // Loading starts as soon as the view exists; tapping the error panel repeats the same
        // call.
        loadApps();

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApps();
            }
        });


    }

    void loadApps() {
        showProgressBarWithoutHide();
        // Clearing first means a retry or token reload shows only what the next response brings.
        appList.clear();
        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }
        CatalogRequest catalogRequest = new CatalogRequest();
        // The sub-category id comes from a string resource and must parse as an int, or parseInt
        // throws before any request is made.
        catalogRequest.setSubCategoryId(Integer.parseInt(getString(R.string.adv_cat_id)));
        catalogRequest.setType("Android");
        String request = new Gson().toJson(catalogRequest, CatalogRequest.class);
        String url = "http://203.0.113.10/ob_photolab_backend/api/public/api/getLinkWithoutToken";

        new StringBuilder("API_TO_CALL: ").append(url).append("\tRequest: \n").append(request);

        ApiRequest jsonRequest = new ApiRequest<CatalogResponse>(url, request, CatalogResponse.class,
                null, new Response.Listener<CatalogResponse>() {
            @Override
            public void onResponse(CatalogResponse response) {
                guestLoginTried = false;
                hideProgressBar();
                // The merge is skipped when the fragment has left its activity or the body is
                // missing, but the panel choice below still runs.
                if (getActivity() != null && isAdded() && response != null && response.getResponse() != null) {
                    if (response.getResponse().advertiseList != null && response.getResponse().advertiseList.size() > 0) {
                        new StringBuilder("getAllAdvertise Response : ").append(response.getResponse().advertiseList.size());

                        ArrayList<AdItem> advertiseJson = response.getResponse().advertiseList;

                        // Link ids are checked against a copy of the list taken before this loop.
                        // For example, with ids 3 and 5 already shown, a response of 5 and 8
                        // appends only 8 and notifies its new position.
                        ArrayList<AdItem> advertiseList = new ArrayList<>();
                        advertiseList.addAll(appList);
                        for (AdItem advertiseJsonTemp : advertiseJson) {
                            int id = advertiseJsonTemp.getLinkId();
                            boolean idAdded = false;
                            for (AdItem advertise : advertiseList) {
                                if (advertise != null) {
                                    if (advertise.getLinkId() == id) {
                                        idAdded = true;
                                    }
                                }
                            }
                            if (idAdded == false) {
                                appList.add(advertiseJsonTemp);
                                if (appListAdapter != null) {
                                    appListAdapter.notifyItemInserted(appList.size() - 1);
                                }
                            }

                            new StringBuilder(" bgImages: ").append(appList.size());
                        }
                    }
                }


                // A non-empty list shows the list; an empty result shows the empty panel and never
                // the error panel.
                if (appList != null && appList.size() != 0) {
                    new StringBuilder("BG Empty List Hide bgImages Size :").append(appList.size());
                    emptyView.setVisibility(View.GONE);
                    listAllApp.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listAllApp.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("Response:").append(error.getMessage());
                if (getActivity() != null && isAdded()) {
                    if (error instanceof ApiError) {
                        ApiError apiError = (ApiError) error;

                        boolean showError = true;

                        new StringBuilder("Status Code: ").append(apiError.getCode());
                        switch (apiError.getCode()) {
                            // The guest login (which reloads) is tried once per failing load;
                            // after that a 400 shows the error like other failures.
                            case 400:
                                if (guestLoginTried) {
                                    break;
                                }
                                guestLoginTried = true;
                                showProgressBarWithoutHide();
                                ApiRequest apiRequestLogin = new ApiRequest<GuestLoginResponse>(
                                        "https://backend.example/photo_editor_lab_backend/api/public/api/doLoginForGuest",
                                        "{}", GuestLoginResponse.class, null,
                                        new Response.Listener<GuestLoginResponse>() {
                                            @Override
                                            public void onResponse(GuestLoginResponse loginResponse) {
                                                hideProgressBar();
                                                // A non-empty token is stored and the apps reloaded;
                                                // otherwise the progress is hidden and nothing else
                                                // changes.
                                                String sessionToken = loginResponse.getResponse().getSessionToken();
                                                if (sessionToken != null && sessionToken.length() > 0) {
                                                    SessionManager.getInstance().setSessionToken(loginResponse.getResponse().getSessionToken());
                                                    loadApps();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError loginError) {
                                                new StringBuilder("doGuestLoginRequest Response:").append(loginError.getMessage());
                                                if (getActivity() != null && isAdded()) {
                                                    String loginErrorMsg = ErrorReporter.report(loginError);
                                                    Snackbar.make(listAllApp, loginErrorMsg, Snackbar.LENGTH_LONG).show();
                                                }
                                                // The error panel appears only when nothing is
                                                // listed, so a failure after a good load keeps the
                                                // old items visible.
                                                if (appList == null || appList.size() == 0) {
                                                    errorView.setVisibility(View.VISIBLE);
                                                }
                                                hideProgressBar();
                                            }
                                        });
                                if (getActivity() != null && isAdded()) {
                                    apiRequestLogin.setShouldCache(false);
                                    // Zero retries with backoff multiplier 1, so a timed-out login
                                    // fails once and goes straight to the error listener.
                                    apiRequestLogin.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1f));
                                    VolleyQueue.getInstance(getActivity()).addToRequestQueue(apiRequestLogin);
                                }
                                showError = false;
                                break;

                            // A 401 carries a replacement token in its error cause. With a
                            // non-empty one, the token is stored and the load retried silently;
                            // otherwise it falls through to the Snackbar below.
                            case 401:
                                String token = apiError.getErrCause();
                                if (token != null && !token.isEmpty()) {
                                    SessionManager.getInstance().setSessionToken(token);
                                    loadApps();
                                    showError = false;
                                }
                                break;
                        }

                        // Reached for codes other than 400 and 401, for a 400 after the guest
                        // login was already tried, and for a 401 without a token.
                        if (showError) {
                            new StringBuilder("getAllAdvertise Response:").append(apiError.getMessage());

                            Snackbar.make(listAllApp, apiError.getMessage(), Snackbar.LENGTH_LONG).show();

                            if (appList == null || appList.size() == 0) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Non-API errors, such as timeouts or no connection, get their message
                        // from ErrorReporter.
                        String errorMsg = ErrorReporter.report(error);
                        Snackbar.make(listAllApp, errorMsg, Snackbar.LENGTH_LONG).show();

                        if (appList == null || appList.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                hideProgressBar();
            }
        });
        if (getActivity() != null && isAdded()) {
            // The url and JSON body are also attached as the api_name and request_json parameters.
            jsonRequest.addParameter("api_name", url);
            jsonRequest.addParameter("request_json", request);
            jsonRequest.setShouldCache(true);
            // The stored entry for this key is soft-expired (second argument false), so Volley may
            // deliver a cached response before fetching fresh data. onResponse can therefore run
            // twice per load, and the link-id check keeps the second delivery from duplicating
            // items.
            VolleyQueue.getInstance(getActivity()).getRequestQueue().getCache().invalidate(jsonRequest.getCacheKey(), false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, 1f));
            VolleyQueue.getInstance(getActivity()).addToRequestQueue(jsonRequest);
        }
    }
}
