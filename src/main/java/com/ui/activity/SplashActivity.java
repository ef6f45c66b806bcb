/*
 * Shows a splash screen whose progress bar runs on a timer while, for users who have not
 * purchased, an ad list is fetched and its images are preloaded in the background. The first
 * launch waits 10 seconds and later ones 5, told apart by the stored "is_login" flag. When the
 * timer ends, the ad panel with a skip countdown is shown only if every preload has finished;
 * otherwise the main screen opens. A 400 reply to the ad fetch triggers one guest login that
 * fetches again on success, and a 401 reply carrying a token fetches again at once. The helper
 * listener classes reach back into this activity's package-private fields and methods.
 */
package com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdItem;
import unnamed.AppConstants;
import unnamed.CatalogRequest;
import unnamed.CatalogResponse;
import unnamed.DateUtils;
import unnamed.EmailHelper;
import unnamed.ErrorReporter;
import unnamed.GuestLoginResponse;
import unnamed.ImageLoader;
import unnamed.ImageLoaderImpl;
import unnamed.LoadPriority;
import unnamed.NotificationScheduler;
import unnamed.SessionManager;
import unnamed.VersionInfo;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.VolleyQueue;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout splashView;
    private RelativeLayout launcherAdView;
    private LinearLayout skipAdLayout;
    /**
     * Ads from successful fetches are appended, never cleared, and shuffled; index 0 is the ad
     * displayed and the one the install buttons open.
     */
    private ArrayList<AdItem> adList = new ArrayList<>();

    private LinearLayout adContainer;
    private ImageView curveImage;
    /**
     * Package-private so PlaceholderImageListener can set its fallback drawable.
     */
    ImageView bannerImage;
    private TextView appNameText;
    private TextView appSubDetailText;
    private Button installButton;
    private RelativeLayout installLayout;
    /**
     * Set only when the ad panel is shown, so every use checks it for null.
     */
    private CountDownTimer skipTimer;
    private CountDownTimer splashTimer;
    /**
     * Set when a 400 reply starts a guest login and cleared by any successful ad response, so
     * repeated 400s start at most one guest login between successes.
     */
    private boolean guestLoginTried;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any fetch, because the ad response callback loads images through it.
        this.imageLoader = new ImageLoaderImpl(getApplicationContext());
        setContentView(R.layout.activity_splash);
        launcherAdView = findViewById(R.id.launcherAdView);
        splashView = findViewById(R.id.splashView);
        final TextView loadingCounter = findViewById(R.id.loadingCounter);
        final ProgressBar horizontalProgress = findViewById(R.id.horizontal_progress);
        TextView versionText = findViewById(R.id.appVersion);
        new NotificationScheduler(this).schedule();
        SessionManager sessionManager = SessionManager.getInstance();
        // Today's date is stored under "app_use_date" on every launch; commit writes it
        // synchronously.
        String date = DateUtils.getCurrentDate();
        sessionManager.editor.putString("app_use_date", date);
        sessionManager.editor.commit();

        adContainer = findViewById(R.id.adContainer);
        skipAdLayout = findViewById(R.id.btnSkipAd);
        ImageView skipAdLoader = findViewById(R.id.skipAdLoader);
        // countDownText and progressBar are declared at the end of the class and must be bound
        // here, before the timers or image callbacks use them.
        countDownText = findViewById(R.id.countDown);
        progressBar = findViewById(R.id.progressBar);
        curveImage = findViewById(R.id.curveAppImageView);
        bannerImage = findViewById(R.id.imgBanner);
        appNameText = findViewById(R.id.txtAppName);
        appSubDetailText = findViewById(R.id.txtAppSubDetail);
        installLayout = findViewById(R.id.btnLayInstall);
        installButton = findViewById(R.id.btnInstall);
        VersionInfo versionInfo = new VersionInfo(this);
        versionText.setText(versionInfo.getVersionName());

        skipAdLayout.setOnClickListener(this);
        installLayout.setOnClickListener(this);
        installButton.setOnClickListener(this);
        // The loader drawable is cast to Animatable and started only on API 21 and up; older
        // devices leave it static.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Animatable) skipAdLoader.getDrawable()).start();
        }
        // The splash stays visible and the ad panel hidden until a splash timer decides which to
        // show.
        splashView.setVisibility(View.VISIBLE);
        launcherAdView.setVisibility(View.GONE);
        // Purchased users fetch no ads, and the ad panel check below also tests the purchase flag.
        if (!SessionManager.getInstance().isPurchased()) {
            fetchAds();
        }

        // A missing or false "is_login" marks a first run, which gets the longer 10-second splash.
        if (!SessionManager.getInstance().preferences.getBoolean("is_login", false)) {
            // Progress runs from about 1 to 9 across the ticks, so the maximum is 9.
            horizontalProgress.setMax(9);
            splashTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division, e.g. 7000 ms left gives 10 - 7 = 3.
                    int progress = 10 - (int) millisUntilFinished/1000;
                    horizontalProgress.setProgress(progress);
                }

                @Override
                public void onFinish() {
                    loadingCounter.setText("Let's Go...");
                    SessionManager sessionManager = SessionManager.getInstance();
                    // The flag is written only when this timer completes; onDestroy cancels the
                    // timer, so leaving earlier keeps the next launch on the first-run path.
                    sessionManager.editor.putBoolean("is_login", true);
                    sessionManager.editor.commit();
                    new StringBuilder("IS Purchase : ").append(SessionManager.getInstance().isPurchased());
                    new StringBuilder("Is Advertise Available : ").append(SessionManager.getInstance().isAdvertiseAvailable());
                    // The ad panel appears only if every preload finished before this moment;
                    // loads that finish later are ignored for this launch.
                    if (!SessionManager.getInstance().isPurchased() && SessionManager.getInstance().isAdvertiseAvailable())
                    {
                        splashView.setVisibility(View.GONE);
                        launcherAdView.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_up));
                        launcherAdView.setVisibility(View.VISIBLE);
                        // The skip countdown starts with the panel, and its end opens the main
                        // screen.
                        skipTimer = new SkipCountdownTimer(SplashActivity.this).start();
                    }
                    else
                    {
                        openMainActivity();
                    }
                }
            }.start();
        } else {
            // Later launches use a 5-second splash with a maximum of 4.
            horizontalProgress.setMax(4);
            splashTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 3000 ms left gives 5 - 3 = 2.
                    int progress = 5 - (int) millisUntilFinished/1000;
                    horizontalProgress.setProgress(progress);
                }

                @Override
                public void onFinish() {
                    loadingCounter.setText("Let's Go...");
                    new StringBuilder("IS Purchase : ").append(SessionManager.getInstance().isPurchased());
                    new StringBuilder("Is Advertise Available : ").append(SessionManager.getInstance().isAdvertiseAvailable());
                    if (!SessionManager.getInstance().isPurchased() && SessionManager.getInstance().isAdvertiseAvailable())
                    {
                        splashView.setVisibility(View.GONE);
                        launcherAdView.startAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_up));
                        launcherAdView.setVisibility(View.VISIBLE);
                        skipTimer = new SkipCountdownTimer(SplashActivity.this).start();
                    }
                    else
                    {
                        openMainActivity();
                    }
                }
            }.start();
        }
    }

    /**
     * Reached from the splash timers, the skip countdown, the skip button and an unusable ad list.
     */
    final void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, NEWBusinessCardMainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack and triggers onDestroy, which cancels any
        // running timer.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its countdown ends opens nothing afterwards.
        if (splashTimer != null) splashTimer.cancel();
        if (skipTimer != null) skipTimer.cancel();
        super.onDestroy();
    }

    /**
     * Posts the ad catalog request. It runs from onCreate, after a successful guest login, and
     * after a 401 reply that carries a fresh token.
     */
    final void fetchAds() {
        CatalogRequest catalogRequest = new CatalogRequest();
        // Integer.parseInt throws NumberFormatException if the category id resource is not a whole
        // number.
        catalogRequest.setSubCategoryId(Integer.parseInt(getString(R.string.adv_cat_id)));
        catalogRequest.setType("Android");
        // The request object is serialized with Gson and sent as the body; the same JSON is also
        // added as a parameter below.
        String reqJson = new Gson().toJson(catalogRequest, CatalogRequest.class);
        new StringBuilder("API_TO_CALL: ")
                .append("http://203.0.113.10/ob_photolab_backend/api/public/api/getLinkWithoutToken")
                .append("\tRequest: \n").append(reqJson);

        ApiRequest<CatalogResponse> adApiRequest = new ApiRequest<CatalogResponse>(
                "http://203.0.113.10/ob_photolab_backend/api/public/api/getLinkWithoutToken",
                reqJson,
                CatalogResponse.class,
                null,
                new Response.Listener<CatalogResponse>() {
                    @Override
                    public void onResponse(CatalogResponse response) {
                        Activity activity = SplashActivity.this;
                        if (activity == null) {
                            return;
                        }
                        // Any successful reply re-arms the single guest login allowed for a later
                        // 400.
                        guestLoginTried = false;
                        // An empty or missing list leaves ads unavailable, so the splash timer
                        // later opens the main screen.
                        if (response == null || response.getResponse() == null || response.getResponse().advertiseList == null || response.getResponse().advertiseList.size() <= 0) {
                            return;
                        }
                        new StringBuilder("getAllAdvertise Response : ").append(response.getResponse().advertiseList.size());
                        new StringBuilder("Pool : ").append(response.getResponse().advertiseList.size());
                        adList.addAll(response.getResponse().advertiseList);

                        // Shuffling makes each launch show a random ad from the pool at index 0.
                        Collections.shuffle(adList);
                        if (adList != null && adList.size() != 0)
                        {
                            AdItem adItem = adList.get(0);
                            if (adItem != null) {
                                appNameText.setText(adList.get(0).getName());
                                appSubDetailText.setText(adList.get(0).getAppDescription());
                                // HideProgressListener hides this spinner once the logo load ends
                                // either way.
                                progressBar.setVisibility(View.VISIBLE);
                                imageLoader.loadPath(curveImage, adList.get(0).getAppLogoThumbnailImg(), new HideProgressListener(SplashActivity.this));
                                // PlaceholderImageListener swaps in the loader drawable if the
                                // banner fails.
                                imageLoader.loadPath(bannerImage, adList.get(0).getCompressedImg(), new PlaceholderImageListener(SplashActivity.this));
                            } else {
                                openMainActivity();
                            }
                        }
                        else
                        {
                            openMainActivity();
                        }

                        // Preload every ad image; PreloadTarget marks ads available once all have loaded
                        if (!SessionManager.getInstance().isAdvertiseAvailable()) {
                            // Each ad preloads two images, its banner and its logo, e.g. 3 ads
                            // give a total of 6 that PreloadTarget must count.
                            imageLoadTotal = response.getResponse().advertiseList.size() * 2;
                            // The count restarts at zero for each preload round.
                            imageLoadedCount = 0;
                            for (AdItem adItem : response.getResponse().advertiseList) {
                                // Each load is wrapped separately, so a throw on one image still
                                // lets the other image and the remaining ads load; a thrown load
                                // is never counted.
                                try {

                                    if (imageLoader == null) {
                                        imageLoader = new ImageLoaderImpl(activity);
                                    }
                                    imageLoader.loadBitmapWithOptions(adItem.getCompressedImg(),
                                            new NoopImageListener(SplashActivity.this),
                                            new PreloadTarget(SplashActivity.this),
                                            LoadPriority.IMMEDIATE
                                    );
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                try {
                                    if (imageLoader == null) {
                                        imageLoader = new ImageLoaderImpl(activity);
                                    }
                                    imageLoader.loadBitmapWithOptions(adItem.getAppLogoThumbnailImg(),
                                            new NoopImageListener(SplashActivity.this),
                                            new PreloadTarget(SplashActivity.this),
                                            LoadPriority.IMMEDIATE
                                    );
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new StringBuilder("Response:").append(error.getMessage());
                        Activity activity = SplashActivity.this;
                        if (activity == null) {
                            return;
                        }
                        // Only ApiError carries a status code; any other error is handed to
                        // ErrorReporter.
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            new StringBuilder("Status Code: ").append(apiError.getCode());
                            // Codes other than 400 and 401 are ignored, and the splash proceeds
                            // without an ad.
                            switch (apiError.getCode()) {
                                case HttpURLConnection.HTTP_BAD_REQUEST: {
                                    // one guest login per failing load; its success fetches again
                                    if (guestLoginTried) {
                                        break;
                                    }
                                    // Set before queuing, so a second 400 that arrives while the
                                    // login is pending starts no further login.
                                    guestLoginTried = true;
                                    ApiRequest guestLoginApiRequest = new ApiRequest<>(
                                            "https://backend.example/photo_editor_lab_backend/api/public/api/doLoginForGuest",
                                            "{}",
                                            GuestLoginResponse.class,
                                            null,
                                            new GuestLoginSuccessListener(SplashActivity.this),
                                            new GuestLoginErrorListener(SplashActivity.this)
                                    );
                                    // The login reply is never cached, so every attempt reaches
                                    // the server.
                                    guestLoginApiRequest.setShouldCache(false);
                                    // Zero retries: one attempt within
                                    // AppConstants.REQUEST_TIMEOUT.
                                    guestLoginApiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    // The application context keeps the shared request queue from
                                    // holding on to this activity.
                                    VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(guestLoginApiRequest);
                                    break;
                                }
                                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                                    // A 401 reply carries the new session token in its error
                                    // cause; it is stored and the fetch runs again.
                                    String sessionToken = apiError.getErrCause();
                                    if (sessionToken != null && !sessionToken.isEmpty()) {
                                        SessionManager sessionManager = SessionManager.getInstance();
                                        sessionManager.setSessionToken(sessionToken);
                                        fetchAds();
                                    }
                                    break;

                                }
                            }
                        } else {
                            ErrorReporter.report(error);
                        }
                    }
                }
        );

        if (SplashActivity.this == null) {
            return;
        }
        // Both the endpoint and the request JSON are added as request parameters besides the body.
        adApiRequest.addParameter("api_name", "http://203.0.113.10/ob_photolab_backend/api/public/api/getLinkWithoutToken");
        adApiRequest.addParameter("request_json", reqJson);
        // Caching stays on, but invalidate with false only soft-expires the entry, so a cached
        // copy may still be delivered while the network refreshes it.
        adApiRequest.setShouldCache(true);
        Cache cache = VolleyQueue.getInstance(SplashActivity.this).getRequestQueue().getCache();
        cache.invalidate(adApiRequest.getCacheKey(), false);
        // Same single-attempt policy as the guest login.
        adApiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(SplashActivity.this).addToRequestQueue(adApiRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLayInstall:
            case R.id.btnInstall:
                // The install button and its layout both open the link of the displayed ad, index
                // 0; with an empty list the tap does nothing.
                if (adList != null && adList.size() != 0)
                {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        EmailHelper.openLink(this, adList.get(0).getUrl());
                    }
                }
                break;
            case R.id.btnSkipAd:
                // Cancelled first so the countdown's onFinish cannot open the main screen a second
                // time.
                if (skipTimer != null) skipTimer.cancel();
                openMainActivity();
                break;
        }
    }

    /**
     * imageLoadTotal is set and imageLoadedCount reset in fetchAds; PreloadTarget increments the
     * count and compares the two for equality.
     */
    int imageLoadTotal = 0;
    int imageLoadedCount = 0;
    /**
     * Package-private so SkipCountdownTimer and HideProgressListener can update these views.
     */
    TextView countDownText;
    ProgressBar progressBar;
}
