/*
 * Loads the images of one catalog from the backend into a list and returns the picked image's path
 * to the calling activity. onCreate reads the catalog id and orientation from the arguments, and
 * onViewCreated builds the adapter over the stickers list and starts loadStickers. Without a
 * session token loadStickers logs in as a guest first, and a stored token leads back into
 * loadStickers. Responses are merged by image id, while codes 400 and 401 may start one more login
 * or load before the error view is shown; guestLoginTried, shared by both paths, stops repeated
 * guest logins.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StickerListFragment extends Fragment implements ItemClickListener {
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    /**
     * Grown in place and never replaced, since the adapter was handed this list and is only
     * notified of insertions into it.
     */
    private ArrayList<BackgroundItem> stickers = new ArrayList<>();
    private int catalogId;
    /**
     * Set when a 400 starts a guest login and cleared by any successful image response, so one
     * failing load chain tries guest login at most once.
     */
    private boolean guestLoginTried;
    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    EditorCallback listener;
    /**
     * Stays portrait only when there are no arguments; with arguments it is replaced even if the
     * key is missing.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            catalogId = bundle.getInt("catalog_id");
            // Bundle.getInt returns 0 for a missing key, which is not ORIENTATION_PORTRAIT, so
            // clicks would then take the landscape branch; a missing catalog_id likewise becomes
            // 0.
            orientation = bundle.getInt("orientation");
            new StringBuilder("catlog_id : ").append(catalogId).append(" Orientation : ").append(orientation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_list_new, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listAllBg);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        TextView labelError = view.findViewById(R.id.labelError);
        // The error text is a format string filled with the app name.
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadStickers runs, because its responses notify it.
        adapter = new StickerAdapter(getActivity(), new ImageLoaderImpl(getActivity().getApplicationContext()), stickers);
        adapter.itemClickListener = this;
        recyclerView.setAdapter(adapter);

        new StringBuilder("get All Sticker by Id :").append(catalogId);
        loadStickers();

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new StringBuilder("isVisibleToUser; ").append(isVisibleToUser).append("-> ").append(catalogId);
    }

    private void loadStickers() {
        String token = SessionManager.getInstance().getSessionToken();

        // A null or empty token means no session yet; the guest login stores one and calls back
        // into this method.
        if (token == null || token.length() == 0) {
            loginAsGuest();
        } else {
            CatalogRequest catalogRequest = new CatalogRequest();
            catalogRequest.setCatalogId(catalogId);
            Gson gson = new Gson();
            // The request body is the catalog id serialised as JSON; the same string is also
            // attached as a parameter below.
            String request = gson.toJson(catalogRequest, CatalogRequest.class);
            new StringBuilder("API_TO_CALL: ")
                    .append("https://backend.example/api/public/api/getImagesByCatalogId")
                    .append("\tRequest: \n")
                    .append(request);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            ApiRequest<ImageListResponse> imageListRequest = new ApiRequest(
                    "https://backend.example/api/public/api/getImagesByCatalogId",
                    request,
                    ImageListResponse.class,
                    headers,
                    new Response.Listener<ImageListResponse>() {
                        @Override
                        public void onResponse(ImageListResponse response) {
                            // Any success resets the guard so a later 400 may try a guest login
                            // again.
                            guestLoginTried = false;
                            dismissLoading();
                            FragmentActivity activity = getActivity();

                            // Responses arriving after the fragment is detached are dropped, since
                            // they would touch its views and adapter.
                            if (activity != null && isAdded()) {
                                if (response.getResponse() != null && response.getResponse().getImageList() != null && response.getResponse().getImageList().size() > 0) {
                                    new StringBuilder(" bgImageByCat Response : ").append(response.getResponse().getImageList().size());
                                    // Example: with 3 stickers and a response of 4 images, 2 of
                                    // them new, the list grows to 5 and rows 3 and 4 are reported
                                    // as inserted.
                                    int oldCount = stickers.size();
                                    StickerListFragment.this.mergeStickers(response.getResponse().getImageList());
                                    adapter.notifyItemRangeInserted(oldCount, stickers.size() - oldCount);
                                }
                                // A non-empty list hides both the error and empty views; an empty
                                // list after a successful response shows the empty view.
                                if (stickers.size() > 0) {
                                    if (response.getResponse() != null && response.getResponse().getImageList() != null) {
                                        StickerListFragment.this.mergeStickers(response.getResponse().getImageList());
                                    }
                                    updateErrorVisibility();
                                    updateEmptyVisibility();
                                } else if (stickers.size() == 0) {
                                    updateEmptyVisibility();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new StringBuilder("Response:").append(error.getMessage());
                    FragmentActivity fragmentActivity = getActivity();

                    // Errors arriving after the fragment is detached are ignored.
                    if (fragmentActivity != null && isAdded()) {

                        dismissLoading();

                        // Only ApiError carries a status code; any other failure is reported and
                        // shows the error view at once.
                        if (error instanceof ApiError) {
                            // retry stays true when the error view should be shown, and is cleared
                            // only when a guest login or reload has been started instead.
                            boolean retry = true;
                            ApiError apiError = (ApiError) error;
                            new StringBuilder("Status Code: ").append(apiError.getCode());

                            switch (apiError.getCode()) {
                                case 400:
                                    // One guest login per failing load; a 400 after it shows
                                    // the error view.
                                    if (!guestLoginTried) {
                                        guestLoginTried = true;
                                        loginAsGuest();
                                        retry = false;
                                    }
                                    break;

                                case 401:
                                    // On 401 the error cause is taken as a new token if it is
                                    // non-empty, and only then the load runs again.
                                    String newToken = apiError.getErrCause();
                                    if (newToken != null && !newToken.isEmpty()) {
                                        SessionManager
                                                .getInstance()
                                                .setSessionToken(newToken);
                                        StickerListFragment.this.loadStickers();
                                        retry = false;
                                    }
                                    break;
                            }

                            // Reached for any other code, a second 400, or a 401 without a token.
                            // Example: a 400 starts a guest login, the reload fails with 400
                            // again, and this branch now shows the error view.
                            if (retry) {
                                new StringBuilder("getAllBgImageRequest Response:")
                                        .append(apiError.getMessage());

                                updateErrorVisibility();
                            }
                        } else {
                            ErrorReporter.report(error);
                            updateErrorVisibility();
                        }
                    }
                }
            });

            // The request is queued only while attached; otherwise this load is dropped.
            Activity activity = getActivity();
            if (activity != null && isAdded()) {
                imageListRequest.addParameter("api_name", "https://backend.example/api/public/api/getImagesByCatalogId");
                imageListRequest.addParameter("request_json", request);
                // Caching stays on but the stored entry is only soft-expired (fullExpire false),
                // so Volley may deliver the cached response first and then the network one; the id
                // check in mergeStickers keeps that second delivery from duplicating rows.
                imageListRequest.setShouldCache(true);
                Cache cache = VolleyQueue.getInstance(activity.getApplicationContext()).getRequestQueue().getCache();
                cache.invalidate(imageListRequest.getCacheKey(), false);
                // Zero retries: each request gets one attempt bounded by REQUEST_TIMEOUT.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                imageListRequest.setRetryPolicy(retryPolicy);
                VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(imageListRequest);
            }
        }
    }

    private void loginAsGuest() {
        // The guest login sends an empty JSON object without headers and is not cached.
        ApiRequest<GuestLoginResponse> sessionRequest = new ApiRequest(
                "https://backend.example/api/public/api/doLoginForGuest",
                "{}",
                GuestLoginResponse.class,
                null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        String sessionToken = response.getResponse() != null ? response.getResponse().getSessionToken() : null;
                        // Only a non-empty token while still attached is stored and followed by a
                        // new load; otherwise the chain ends with no view change.
                        if (isAdded() && sessionToken != null && sessionToken.length() > 0) {
                            SessionManager
                                    .getInstance()
                                    .setSessionToken(response.getResponse().getSessionToken());
                            StickerListFragment.this.loadStickers();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());
                        FragmentActivity activity = getActivity();

                        // A failed guest login is reported, and the error view appears only if the
                        // list is still empty.
                        if (activity != null && isAdded()) {

                            ErrorReporter.report(error);
                            updateErrorVisibility();
                        }
                    }
                });

        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            sessionRequest.setShouldCache(false);
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            sessionRequest.setRetryPolicy(retryPolicy);
            VolleyQueue
                    .getInstance(activity.getApplicationContext())
                    .addToRequestQueue(sessionRequest);
        }
    }

    public static void dismissLoading() {
    }

    @Override
    public void onItemClick(View view, int position) {

    }


    @Override
    public void onItemClick(int position, String url) {
        FragmentActivity activity = getActivity();

        // A null or blank url is ignored. Otherwise the path and orientation go back as the result
        // and the host activity finishes; setResult does not launch the intent's class, it only
        // hands the intent back as the result.
        if (activity != null && url != null && !url.trim().isEmpty()) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Intent intent = new Intent(activity, StickerActivityPortrait.class);
                intent.putExtra("img_path", url);
                intent.putExtra("orientation", orientation);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

            } else {
                Intent intent = new Intent(getActivity(), StickerActivityLandscape.class);
                intent.putExtra("img_path", url);
                intent.putExtra("orientation", orientation);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

            }
        }
    }

    @Override
    public void onItemClick(int position, Object object) {

    }

    @Override
    public void onItemChecked(int position, Boolean isChecked) {

    }

    /**
     * Adds each incoming item whose image id is absent from a snapshot of the list taken before
     * the loop, so items repeated within one incoming list are all added. Example: existing ids
     * {1,2} and incoming {2,3,3} leave ids 1,2,3,3.
     */
    private void mergeStickers(ArrayList<BackgroundItem> catalogList) {
        ArrayList<BackgroundItem> bgCopyList = new ArrayList<>();
        bgCopyList.addAll(stickers);
        new StringBuilder("catalogDetailList size: ").append(stickers.size());
        for (BackgroundItem newItem : catalogList) {
            int imgId = newItem.getImgId();
            boolean isExist = false;
            for (BackgroundItem existingItem : bgCopyList) {
                if (existingItem != null && existingItem.getImgId().intValue() == imgId) {
                    isExist = true;
                }
            }
            if (!isExist) {
                stickers.add(newItem);
            }

        }
    }


    /**
     * Shows the error view only when nothing is loaded; with items the list stays visible and both
     * overlays are hidden.
     */
    private void updateErrorVisibility() {
        if (stickers == null || stickers.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule for the empty view: shown only for an empty list, with the error view always
     * hidden.
     */
    private void updateEmptyVisibility() {
        if (stickers == null || stickers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);

        }

    }


}
