/*
 * Loads the background images of one catalog and lets the user pick one to hand back to the host
 * activity. onCreate reads the catalog id and orientation from the arguments, and onViewCreated
 * binds a BackgroundAdapter over backgrounds before calling loadBackgrounds. That method sends an
 * authorized request with the stored session token, or runs doGuestLogin first when there is none;
 * a successful guest login may store a token and call it again. Responses merge new images by id
 * and set the empty and error views, and some errors refresh the session and reload. A tapped
 * image returns through setResult and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BackgroundListFragment extends Fragment implements ItemClickListener {
    /**
     * Built in onViewCreated over backgrounds; loadBackgrounds tells it of appended rows by range.
     */
    private BackgroundAdapter adapter;

    EditorCallback listener;
    /**
     * Catalog whose images are requested. It comes from the "catalog_id" argument and stays 0 when
     * no arguments are given.
     */
    private int catalogId;
    private RecyclerView backgroundList;
    private RelativeLayout emptyView;
    private RelativeLayout errorView;

    /**
     * Images shown so far. Loads only append to it, skipping any image whose id is already
     * present, so repeated loads do not duplicate rows.
     */
    private ArrayList<BackgroundItem> backgrounds = new ArrayList <>();
    /**
     * Set when a 400 starts a guest login and cleared by the next successful image response. So at
     * most one guest login per run of 400s starts from the error path.
     */
    private boolean guestLoginTried;
    /**
     * Portrait selects the portrait result class in onItemClick; every other value selects landscape.
     */
    int orientation = AppConstants.ORIENTATION_PORTRAIT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both defaults stay, catalog 0 and portrait. With arguments, a missing
        // key makes getInt return 0, which replaces the field's default.
        if (bundle != null) {
            this.catalogId = bundle.getInt("catalog_id");
            this.orientation = bundle.getInt("orientation");
            new StringBuilder("catlog_id : ").append(this.catalogId).append(" Orientation : ").append(this.orientation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_list_new, container, false);
        backgroundList = (RecyclerView) view.findViewById(R.id.listAllBg);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        TextView labelError = (TextView) view.findViewById(R.id.labelError);
        // The error label is the err_error_list format string filled with the app name.
        labelError.setText(String.format(getString(R.string.err_error_list), new Object[]{getString(R.string.app_name)}));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BackgroundAdapter(getActivity(), new ImageLoaderImpl(getActivity().getApplicationContext()), backgrounds);
        adapter.itemListener = this;
        backgroundList.setAdapter(adapter);
        StringBuilder append = new StringBuilder("get All Sticker by Id :").append(catalogId);

        // Loading starts only after the adapter is attached, so responses can notify it of
        // inserted rows.
        loadBackgrounds();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new StringBuilder("isVisibleToUser; ").append(isVisibleToUser).append("-> ").append(catalogId);
    }

    private void loadBackgrounds() {
        String strUserKey = SessionManager.getInstance().getSessionToken();

        // A null or empty token means there is no session yet. The guest login runs instead, and
        // its success calls this method again with the new token.
        if (strUserKey == null || strUserKey.length() == 0) {
            doGuestLogin();
        } else {
            CatalogRequest catReq = new CatalogRequest();
            catReq.setCatalogId(catalogId);

            final String api_name = "https://backend.example/app_backend/api/public/api/getImagesByCatalogId";
            // The request body is the CatalogRequest serialized by Gson. The same JSON is also
            // attached below as the "request_json" parameter.
            final String reqJson = new Gson().toJson(catReq, CatalogRequest.class);
            new StringBuilder("API_TO_CALL: ").append(api_name).append("\tRequest: \n").append(reqJson);

            // Set Header Parameter and http auth if any
            Map headerParam = new HashMap();
            // The session token is sent in a bearer Authorization header.
            headerParam.put("Authorization","Bearer "+strUserKey);
            ApiRequest getAllBgImageRequest = new ApiRequest<ImageListResponse>(api_name, reqJson, ImageListResponse.class, headerParam, new Response.Listener() {
                public final void onResponse(Object response) {
                    ImageListResponse bgImageListResponse = (ImageListResponse) response;
                    // A successful response ends the guest login attempt, so a later 400 may start
                    // a new one.
                    guestLoginTried = false;

                    resetState();

                    // If activity is not running then return
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    if (bgImageListResponse.getResponse() != null && bgImageListResponse.getResponse().getImageList() != null && bgImageListResponse.getResponse().getImageList().size() > 0) {
                        new StringBuilder(" bgImageByCat Response : ").append(bgImageListResponse.getResponse().getImageList().size());
                        ArrayList catalogDetailList = new ArrayList();
                        // start is the index of the first appended row. Example: backgrounds holds
                        // ids 5 and 7 and the response holds 7 and 9. start is 2, only 9 is
                        // appended, and notifyItemRangeInserted(2, 1) follows; if nothing is new
                        // the count is 0.
                        int start = backgrounds.size();

                        // The id check runs against a snapshot taken before this response, so two
                        // items with the same id inside one response are both added.
                        catalogDetailList.addAll(backgrounds);
                        new StringBuilder("catalogDetailList size: ").append(backgrounds.size());

                        Iterator item = ((ArrayList) bgImageListResponse.getResponse().getImageList()).iterator();
                        while (item.hasNext()) {
                            BackgroundItem background = (BackgroundItem) item.next();

                            boolean found = false;
                            int id = background.getImgId();

                            Iterator existing = catalogDetailList.iterator();
                            while (existing.hasNext()) {
                                BackgroundItem existingItem = (BackgroundItem) existing.next();
                                // Null entries never match; any equal id marks the image as
                                // already present.
                                if (existingItem != null && existingItem.getImgId() == id) {
                                    found = true;
                                }
                            }

                            if (!found) {
                                backgrounds.add(background);
                            }
                        }
                        adapter.notifyItemRangeInserted(start, backgrounds.size() - start);
                    }

                    // Once the list has any rows, both the error view and the empty view end
                    // hidden, whatever this response contained.
                    if (backgrounds.size() > 0) {
                        ArrayList catalogDetailList = new ArrayList();
                        catalogDetailList.addAll(backgrounds);
                        new StringBuilder("catalogDetailList size: ").append(backgrounds.size());

                        Iterator item = bgImageListResponse.getResponse() != null && bgImageListResponse.getResponse().getImageList() != null
                                ? ((ArrayList) bgImageListResponse.getResponse().getImageList()).iterator() : new ArrayList().iterator();
                        while (item.hasNext()) {
                            BackgroundItem background = (BackgroundItem) item.next();
                            boolean found = false;
                            int id = background.getImgId();

                            Iterator existing = catalogDetailList.iterator();
                            while (existing.hasNext()) {
                                BackgroundItem existingItem = (BackgroundItem) existing.next();
                                if (existingItem != null && existingItem.getImgId() == id) {
                                    found = true;
                                }
                            }

                            if (!found) {
                                backgrounds.add(background);
                            }
                        }
                        if (backgrounds == null || backgrounds.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            errorView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        }
                        if (backgrounds == null || backgrounds.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                        }
                    } else if (backgrounds.size() == 0) {
                        if (backgrounds == null || backgrounds.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                public final void onErrorResponse(VolleyError volleyError) {
                    new StringBuilder("Response:").append(volleyError.getMessage());

                    // If activity is not running then return
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }

                    resetState();

                    // Stays true unless a 400 or 401 starts a reload; while it is true the error
                    // view logic below runs.
                    boolean relogin = true;
                    if (volleyError instanceof ApiError) {
                        ApiError apiError = (ApiError) volleyError;
                        new StringBuilder("Status Code: ").append(apiError.getCode());

                        switch (apiError.getCode()) {
                            // The first 400 of a load starts a guest login, whose success reloads; a
                            // 401 with a new token reloads at once.
                            case 400:
                                // A 400 while guestLoginTried is still set skips the guest login
                                // and falls through to the error view logic below.
                                if (!guestLoginTried) {
                                    guestLoginTried = true;
                                    doGuestLogin();
                                    relogin = false;
                                }
                                break;

                            case 401: // SessionExpired
                                // On 401, a non-empty error cause is stored as the new session
                                // token and the list reloaded; without one the error view logic runs.
                                String sessionToken = apiError.getErrCause();
                                if (sessionToken != null && !sessionToken.isEmpty()) {
                                    SessionManager.getInstance().setSessionToken(sessionToken);
                                    // Reload after getting new session key
                                    loadBackgrounds();
                                    relogin = false;
                                }
                                break;
                        }
                        // relogin is still true for any other code, a repeated 400, or a 401
                        // without a cause. Then the error view shows only if no rows are loaded;
                        // loaded rows stay visible with both overlays hidden.
                        if (relogin) {
                            new StringBuilder("getAllBgImageRequest Response:").append(apiError.getMessage());
                            if (backgrounds == null || backgrounds.size() == 0) {
                                errorView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                errorView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Errors that are not ApiError go to ErrorReporter and are shown the same
                        // way: the error view appears only when the list is empty.
                        ErrorReporter.report(volleyError);

                        if (backgrounds == null || backgrounds.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            errorView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // The request is queued only while the fragment is attached to an activity; otherwise
            // it is dropped and no callback runs.
            Activity activity = getActivity();
            if (activity != null && isAdded()) {
                getAllBgImageRequest.addParameter("api_name", api_name);
                getAllBgImageRequest.addParameter("request_json", reqJson);
                getAllBgImageRequest.setShouldCache(true);

                Cache cache = VolleyQueue.getInstance(activity.getApplicationContext()).getRequestQueue().getCache();
                // Passing false to invalidate marks the cached entry for this request's key as
                // stale instead of deleting it.
                cache.invalidate(getAllBgImageRequest.getCacheKey(), false);

                // Zero retries make each load a single attempt, so a timeout after
                // AppConstants.REQUEST_TIMEOUT goes straight to the error listener.
                getAllBgImageRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(getAllBgImageRequest);
            }
        }
    }

    /**
     * Requests a guest session with an empty JSON body and no headers. The request is neither
     * cached nor retried, and is queued only while the fragment is attached.
     */
    private void doGuestLogin() {
        ApiRequest getGuestRequest = new ApiRequest<GuestLoginResponse>("https://backend.example/app_backend/api/public/api/doLoginForGuest", "{}", GuestLoginResponse.class, null, new Response.Listener() {
            public final void onResponse(Object response) {
                GuestLoginResponse guestResponse = (GuestLoginResponse) response;

                String sessionToken = guestResponse.getResponse().getSessionToken();
                // The token is stored and the list reloaded only if the fragment is still attached
                // and the token is non-empty. Otherwise the answer is dropped and no view changes.
                if (isAdded()) {
                    if (sessionToken != null && sessionToken.length() > 0) {
                        SessionManager.getInstance().setSessionToken(guestResponse.getResponse().getSessionToken());
                        // call again for backgrounds
                        loadBackgrounds();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public final void onErrorResponse(VolleyError volleyError) {
                new StringBuilder("doGuestLoginRequest Response:").append(volleyError.getMessage());

                // If activity is not running then return
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                ErrorReporter.report(volleyError);

                // A failed guest login leaves any loaded rows in place and shows the error view
                // only when the list is empty.
                if (backgrounds == null || backgrounds.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            getGuestRequest.setShouldCache(false);
            getGuestRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(getGuestRequest);
        }
    }

    public static void resetState() {
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemClick(int position, Object object) {

    }

    @Override
    public void onItemClick(int position, String imageUrl) {
        Activity activity = getActivity();
        if (activity != null) {
            // Null or blank URLs are ignored, and taps while detached from an activity do nothing.
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                Intent intent;
                // The Intent is returned with setResult, not started. The caller reads "img_path"
                // and "orientation" from it.
                if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
                    intent = new Intent(activity, BackgroundActivityPortrait.class);
                    intent.putExtra("img_path", imageUrl);
                    intent.putExtra("orientation", orientation);
                    activity.setResult(Activity.RESULT_OK, intent);
                    // finish ends the host activity, so the result goes back to the activity that
                    // started it for a result.
                    activity.finish();
                } else {
                    // Any orientation value other than portrait selects the landscape class; the
                    // extras are the same in both branches.
                    intent = new Intent(getActivity(), BackgroundActivityLandscape.class);
                    intent.putExtra("img_path", imageUrl);
                    intent.putExtra("orientation", orientation);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }

        }
    }

    @Override
    public void onItemChecked(int pos, Boolean isChecked) {

    }
}
