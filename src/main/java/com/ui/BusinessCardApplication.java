/*
 * Sets up the application at process start and keeps sponsored content ready for users who have
 * not purchased. onCreate reads the app name and three sub-category ids from string resources into
 * static fields. It then wires SessionManager's context, preferences and editor, starts ads, push
 * and crash reporting, loads offline categories and, last, dispatches a catalog sync.
 * fetchAdvertise queues an ad request; on success it preloads two images per ad and sets the
 * advertise-available flag once every expected load has reported ready. On a 400 it tries one
 * guest login, on a 401 with a token it stores that token, and in both cases it then calls itself
 * again; guestLoginTried and the two counters are shared across these callbacks.
 */
package com.ui;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.net.HttpURLConnection;

import unnamed.AdItem;
import unnamed.AppConstants;
import unnamed.AppContextHolder;
import unnamed.AppInitializer;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.CatalogRequest;
import unnamed.CatalogResponse;
import unnamed.CatalogSyncManager;
import unnamed.CrashReporter;
import unnamed.ImageTarget;
import unnamed.ErrorReporter;
import unnamed.GuestLoginResponse;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.LoadPriority;
import unnamed.LoadResult;
import unnamed.ImageLoaderImpl;
import unnamed.SessionManager;
import unnamed.PushConfig;
import unnamed.VolleyQueue;

public class BusinessCardApplication extends MultiDexApplication {

    /**
     * Holds this default until onCreate rewrites it from the app name, so code that reads it
     * earlier sees "AllImages".
     */
    public static String imagePrefix = "AllImages";
    public static String appName = "All";
    /**
     * Overwritten in onCreate by parsing a string resource. A non-numeric resource makes
     * Integer.parseInt throw, and startup fails.
     */
    public static int bgSubCategoryId = 100; // 100
    public static int stickerSubCategoryId = 95; // 95
    public static int frameSubCategoryId = 98; // 98
    /**
     * The number of ready callbacks the current ad batch expects: twice the list size.
     */
    int pendingImageCount = 0;
    /**
     * Counts ready callbacks for the current batch; when it equals pendingImageCount, the
     * advertise flag is set.
     */
    int loadedImageCount = 0;
    /**
     * Limits a failing fetch chain to a single guest login. It is cleared whenever an ad response
     * arrives.
     */
    private boolean guestLoginTried;
    /**
     * Created in onCreate, and created again inside the response handler if it is null.
     */
    private ImageLoader imageLoader;
    private CatalogSyncManager startupTask;

    @Override
    public void onCreate() {
        super.onCreate();

        // All whitespace is removed, so "My Card App" becomes "MyCardApp" and the prefix becomes
        // "MyCardApp_".
        appName = getString(R.string.app_name).replaceAll("\\s+","");
        imagePrefix = appName+"_";
        bgSubCategoryId = Integer.parseInt(getString(R.string.bg_sub_cat_id));
        stickerSubCategoryId = Integer.parseInt(getString(R.string.sticker_sub_cat_id));
        frameSubCategoryId = Integer.parseInt(getString(R.string.frame_sub_cat_id));

        // Initialize contents
        imageLoader = new ImageLoaderImpl(getApplicationContext());
        // AppInitializer is initialized with the application context before start() is called.
        AppInitializer.initialize(getApplicationContext());
        AppInitializer.start();
        SessionManager sessionManager = SessionManager.getInstance();
        // SessionManager needs its context, preferences and editor before any preference read. The
        // "is_device_register" read and the isPurchased check below depend on this order. The
        // preferences file is named after the package.
        Context context = sessionManager.context = getApplicationContext();
        sessionManager.preferences = sessionManager.context.getSharedPreferences(context.getApplicationInfo().packageName, sessionManager.mode);
        sessionManager.editor = sessionManager.preferences.edit();
        // The same application context is exposed statically for code that has no Context of its
        // own.
        AppContextHolder.appContext = getApplicationContext();
        MobileAds.initialize(this, getString(R.string.ad_mob_app_id));
        /*Start The Startup Task*/
        startupTask = new CatalogSyncManager(this);
        // Offline categories load first; the network sync is only dispatched at the end of
        // onCreate.
        startupTask.loadOfflineCategories();
        boolean isDeviceRegistered = SessionManager.getInstance().preferences.getBoolean("is_device_register", false);
        new StringBuilder("isDeviceRegistered -> ").append(isDeviceRegistered);
        PushConfig.Builder builder = PushConfig.newBuilder(this);
        int displayType = PushConfig.DisplayType.Notification;
        // Changes to the shared defaults and to the builder are made before init consumes the
        // builder, so they take effect in this init call.
        PushConfig.getDefaults().promptEnabled = false;
        builder.displayType = displayType;
        builder.autoEnabled = true;
        PushConfig.init(builder);

        CrashReporter.setup(this, new Crashlytics());

        // Purchased users never fetch ads, so the advertise flag stays at whatever SessionManager
        // already holds.
        if (!SessionManager.getInstance().isPurchased()) {
            fetchAdvertise();
        }
        startupTask.dispatchSync(1);

    }

    /**
     * Requests the advert list for the sub-category in adv_cat_id, with type "Android". The
     * request body is the Gson JSON of the CatalogRequest, and the same JSON is attached again
     * below as a parameter.
     */
    final void fetchAdvertise() {
        CatalogRequest catalogRequest = new CatalogRequest();
        // adv_cat_id must be a numeric string resource, or parseInt throws before any request is
        // made.
        catalogRequest.setSubCategoryId(Integer.parseInt(getString(R.string.adv_cat_id)));
        catalogRequest.setType("Android");
        final String API_TO_CALL = "https://203.0.113.10/photolab_backend/api/public/api/getLinkWithoutToken";
        final String REQUEST_JSON = new Gson().toJson(catalogRequest, CatalogRequest.class);

        new StringBuilder("API_TO_CALL: ").append(API_TO_CALL).append("\tRequest: \n").append(REQUEST_JSON);

        ApiRequest apiRequest = new ApiRequest<>(API_TO_CALL,
                REQUEST_JSON, CatalogResponse.class, null,
                new Response.Listener<CatalogResponse>() {
                    @Override
                    public void onResponse(CatalogResponse response) {

                        // A response has arrived, so a later 400 may try a guest login again.
                        guestLoginTried = false;
                        // A missing or empty advert list returns early and leaves the counters and
                        // the flag as they were.
                        if (null == BusinessCardApplication.this ||
                                null == response ||
                                null == response.getResponse() ||
                                null == response.getResponse().advertiseList
                                || response.getResponse().advertiseList.size() <= 0
                                ) {
                            return;
                        }

                        new StringBuilder("getAllAdvertise Response : ")
                                .append(response.getResponse().advertiseList.size());

                        new StringBuilder("Pool : ")
                                .append(response.getResponse().advertiseList.size());

                        // Two loads per item, so 4 ads expect 8 callbacks. A load that never
                        // reports ready keeps the count short, and the flag stays unset. A second
                        // delivery (cache, then network) starts both counts again.
                        pendingImageCount = response.getResponse().advertiseList.size() * 2; // compressed image and app logo per item
                        loadedImageCount = 0;
                        // Each item starts two loads, each in its own try block, so a throw from
                        // the first still lets the second start. Both loads update the same two
                        // counters.
                        for (final AdItem advItem : response.getResponse().advertiseList) {
                            try {
                                if (null == imageLoader) {
                                    imageLoader = new ImageLoaderImpl(BusinessCardApplication.this);
                                }
                                imageLoader.loadBitmapWithOptions(advItem.getCompressedImg(),
                                        new ImageLoadCallback() {
                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Object object) {
                                                return false;
                                            }
                                        },
                                        new ImageTarget() {
                                            @Override
                                            public void onResourceReady(Object object, LoadResult result) {

                                                loadedImageCount++;

                                                // The check uses equality, so the flag is set when
                                                // the last expected image lands. Callbacks beyond
                                                // that count do not set it again.
                                                if (pendingImageCount == loadedImageCount) {
                                                    SessionManager.getInstance().setAdvertiseAvailable(true);
                                                }

                                            }
                                        },
                                        LoadPriority.IMMEDIATE);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            try {
                                if (null == imageLoader) {
                                    imageLoader = new ImageLoaderImpl(BusinessCardApplication.this);
                                }

                                // The app-logo thumbnail is the second of the two loads counted
                                // per item.
                                imageLoader.loadBitmapWithOptions(advItem.getAppLogoThumbnailImg(),
                                        new ImageLoadCallback() {
                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Object object) {
                                                return false;
                                            }
                                        },
                                        new ImageTarget() {
                                            @Override
                                            public void onResourceReady(Object object, LoadResult result) {

                                                loadedImageCount++;

                                                if (pendingImageCount == loadedImageCount) {
                                                    SessionManager.getInstance().setAdvertiseAvailable(true);
                                                }

                                            }
                                        },
                                        LoadPriority.IMMEDIATE);

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("Response:").append(error.getMessage());

                if (null == BusinessCardApplication.this) {
                    return;
                }

                // Errors that are not ApiError are only reported, never retried. Status codes
                // other than 400 and 401 are dropped.
                if (error instanceof ApiError) {
                    final ApiError exception = (ApiError) error;
                    new StringBuilder("Status Code: ").append(exception.getCode());
                    // A 400 leads to a guest login (once per failing load), whose success fetches
                    // again; a 401 with a new token in its cause fetches again at once.
                    switch (exception.getCode()) {
                        // The flag is set before the login is queued, so another 400 that arrives
                        // while it is in flight does not start a second login.
                        case HttpURLConnection.HTTP_BAD_REQUEST: if (!guestLoginTried) {
                            guestLoginTried = true;
                            // Request a guest session token
                            final String API_TO_CALL = "https://api.example/photo_editor_lab_backend/api/public/api/doLoginForGuest";
                            final String REQUEST_JSON = "{}";

                            // The guest login sends an empty JSON object and expects a
                            // GuestLoginResponse carrying a session token.
                            ApiRequest apiRequest = new ApiRequest<>(API_TO_CALL,
                                    REQUEST_JSON, GuestLoginResponse.class, null,
                                    new Response.Listener<GuestLoginResponse>() {
                                        @Override
                                        public void onResponse(GuestLoginResponse response) {

                                            // response.getResponse() is dereferenced without a
                                            // check, so the body must contain a response object.
                                            String sessionToken = response.getResponse().getSessionToken();
                                            // Only a non-empty token is stored and followed by a
                                            // refetch; otherwise the chain ends here.
                                            // guestLoginTried stays true until that refetch
                                            // succeeds, so a repeated 400 does not start the login
                                            // loop again.
                                            if (sessionToken != null && sessionToken.length() > 0) {
                                                SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                                                fetchAdvertise();
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());

                                }
                            });

                            // The login is never cached, so every attempt reaches the server.
                            apiRequest.setShouldCache(false);
                            // The timeout comes from AppConstants, with zero retries and the
                            // default backoff multiplier; a timeout simply ends the attempt.
                            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT
                                    , 0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            VolleyQueue.getInstance(BusinessCardApplication.this.getApplicationContext()).addToRequestQueue(apiRequest);
                        }
                        break;
                        case HttpURLConnection.HTTP_UNAUTHORIZED: {
                            // Handle Unauthorized response
                            String sessionToken = exception.getErrCause();
                            // The token is taken from the error's cause. An empty one keeps the
                            // current token and ends the load without a refetch.
                            if (sessionToken != null && !sessionToken.isEmpty()) {
                                SessionManager.getInstance().setSessionToken(sessionToken);
                                fetchAdvertise();
                            }
                            break;
                        }
                    }
                } else {
                    // Failures that are not ApiError, such as timeouts or no connection, are only
                    // reported.
                    ErrorReporter.report(error);
                }

            }
        });
        if (null != this) {
            // The endpoint and request JSON also travel as parameters, alongside the body passed
            // to the constructor.
            apiRequest.addParameter("api_name", API_TO_CALL);
            apiRequest.addParameter("request_json", REQUEST_JSON);
            // Caching is on, but the entry for this key is invalidated with fullExpire false.
            // Volley then treats it as needing a refresh, so it can deliver the cached copy first
            // and the network result after it, which is the second delivery that resets the
            // counters.
            apiRequest.setShouldCache(true);
            VolleyQueue.getInstance(this).getRequestQueue().getCache().invalidate(apiRequest.getCacheKey(), false);
            // The same single-attempt policy as the guest login: the AppConstants timeout, no
            // retries.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT
                    , 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(this).addToRequestQueue(apiRequest);
        }

    }

}
