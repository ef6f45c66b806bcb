/*
 * Shows a saved image and offers actions on it: deleting it, sharing it to a chosen app or through
 * a general share, opening it full screen, rating the app and returning to the home screen.
 * onCreate reads the image path and orientation from the launching intent, loads the preview and
 * routes every button and the preview to the single onClick switch. Each onResume counts visits to
 * decide when to prompt for a rating and, for users who have not purchased, fetches an ad catalog
 * whose entries fill a RecyclerView. The catalog request recovers from 401 and 400 responses by
 * storing a new session token or by doing a guest login, and both paths re-enter
 * loadAdvertisements. Purchase state in SessionManager gates both the catalog ads and an
 * interstitial shown before going home.
 */
package com.ui.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.util.ArrayList;

import unnamed.AdAdapter;
import unnamed.AdItem;
import unnamed.AdRequests;
import unnamed.AppConstants;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.CatalogRequest;
import unnamed.CatalogResponse;
import unnamed.ConfirmDialog;
import unnamed.DialogClickListener;
import unnamed.EmailHelper;
import unnamed.ErrorReporter;
import unnamed.RatingDialog;
import unnamed.FileUtils;
import unnamed.GuestLoginResponse;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.ImageLoaderImpl;
import unnamed.SessionManager;
import unnamed.VolleyQueue;

/**
 * Acts as its own click listener, so one switch on the view id handles every clickable view.
 */
public class ShareImgActivity extends AppCompatActivity implements View.OnClickListener {

    static String TAG = "ShareImgActivity";

    private AdRequests adManager;
    /**
     * Created only for users who have not purchased; otherwise it stays null, which the Home case
     * checks before using it.
     */
    private InterstitialAd interstitialAd;

    private LinearLayout adLayout;
    /**
     * Gets an adapter only after a non-empty catalog response, so a null adapter means no list has
     * been shown yet.
     */
    RecyclerView adList;

    private ImageLoader imageLoader;
    private  ProgressBar progressBar;
    private ImageView backButton;
    private ImageView homeButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private  ImageView instaButton;
    private  ImageView emailButton;
    private  ImageView whatsappButton;
    private ImageView previewImage;
    private  ImageView facebookButton;
    private  ImageView rateButton;
    private  ImageView messengerButton;
    private  ImageView rateUsButton;

    /**
     * Path of the image from the "img_path" extra, used for the preview, sharing, deletion and the
     * full-screen view; null when the extra is absent.
     */
    String imagePath = null;
    /**
     * Read with portrait as the default and only forwarded to the full-screen view.
     */
    private int orientation;
    /**
     * Limits the 400 fallback to one guest login; set before the guest request and cleared only
     * when a catalog response arrives.
     */
    private boolean guestLoginTried;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoaderImpl(getApplicationContext());

        setContentView(R.layout.activity_share_new);

        adLayout = findViewById(R.id.layAdvertise);
        adList   = findViewById(R.id.listAllAd);

        emailButton     = findViewById(R.id.btnEmail);
        messengerButton = findViewById(R.id.btnMessenger);
        facebookButton  = findViewById(R.id.btnFB);
        whatsappButton  = findViewById(R.id.btnWP);
        instaButton     = findViewById(R.id.btnInsta);
        shareButton     = findViewById(R.id.btnShare);
        rateUsButton    = findViewById(R.id.btnRateUs);
        deleteButton    = findViewById(R.id.btnDel);
        homeButton      = findViewById(R.id.btnHome);
        rateButton      = findViewById(R.id.btnRate);
        progressBar     = findViewById(R.id.progressBar);
        previewImage    = findViewById(R.id.imageViewTest);
        backButton      = findViewById(R.id.btnBack);

        adManager = new AdRequests(this);

        // A missing extra leaves imagePath null, which selects the placeholder branch below.
        imagePath = getIntent().getStringExtra("img_path");
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        Log.d(TAG,"IMG_PATH: "+imagePath);
        try {
            if (imagePath != null) {
                // The path is turned into a URI string before loading, and both callbacks hide the
                // spinner, so it disappears whether the load succeeds or fails.
                imageLoader.loadFullSize(previewImage, FileUtils.getImageUri(imagePath).toString(), new ImageLoadCallback() {
                    @Override
                    public boolean onLoadFailed() {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
            } else {
                // With no path there is nothing to load, so a placeholder drawable is shown at
                // once.
                progressBar.setVisibility(View.GONE);
                previewImage.setImageResource(R.drawable.app_img_loader);
            }
        }
        catch (Throwable t) {
            // Any failure while starting the load, such as during URI conversion, still hides the
            // spinner so it does not keep spinning.
            progressBar.setVisibility(View.GONE);
            t.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adList.setLayoutManager(layoutManager);
        // Turns off nested scrolling on the list, so it does not take part in nested scroll
        // dispatch with a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(adList, false);

        AdView adView = findViewById(R.id.adView);
        // The banner view is passed to AdRequests here regardless of purchase state.
        adManager.attachAdView(adView);

        // Purchased users skip the interstitial entirely, leaving interstitialAd null.
        if(!SessionManager.getInstance().isPurchased()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad2_save));
            if(interstitialAd != null)
                interstitialAd.loadAd(AdRequests.createAdRequest());

            // Only onAdClosed does work: closing the ad continues to the home screen, which is how
            // the Home button completes when an ad was shown. The other overrides just call super.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    goHome();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }

        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Count visits and ask for feedback on every third one until the user has rated
        int visitCount = SessionManager.getInstance().preferences.getInt("feedback_counter_share", 0);
        SessionManager sessionManager = SessionManager.getInstance();
        // The value read before this increment decides the prompt: a stored 0 prompts and saves 1,
        // stored 1 and 2 do not, and stored 3 prompts again, so the first, fourth and seventh
        // resume qualify.
        sessionManager.editor.putInt("feedback_counter_share", visitCount + 1);
        sessionManager.editor.commit();
        if(visitCount%3 ==0 && !SessionManager.getInstance().isRated()) {


            // The prompt is posted with a one-second delay on a Handler bound to the main thread's
            // looper, so it appears after the screen has resumed.
            new Handler().postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    showFeedbackDialog();
                }
            }, 1000);
        }

        if(!SessionManager.getInstance().isPurchased()){


            // Starts the asynchronous catalog fetch; Volley delivers its callbacks later on the
            // main thread.
            loadAdvertisements();
            // This runs right after loadAdvertisements has hidden the layout, so the block is
            // visible while the request is in flight. The response or the error then shows or
            // hides it.
            adLayout.setVisibility(View.VISIBLE);
        }
        else
            adLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks for confirmation first; only the positive button deletes the file and closes
            // the screen, and any other choice leaves everything unchanged.
            case R.id.btnDel:
                try {
                    ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm),
                            getString(R.string.del_dialog), getString(R.string.delete), getString(R.string.no));
                    dialog.setDialogListener(new DialogClickListener() {
                        @Override
                        public void onOptionSelected(int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                FileUtils.deleteFile(imagePath);
                                // finishAfterTransition exists from API 21 and lets the activity's
                                // exit transition run; older versions simply finish.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    finishAfterTransition();
                                else
                                    finish();

                            }
                        }
                    });
                    if (this != null)
                        ConfirmDialog.showDialog(dialog, ShareImgActivity.this);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnBack:
                finish();
                break;

            case R.id.btnHome:
                // A loaded interstitial is shown and goHome then runs from onAdClosed. If it has
                // not loaded yet, or the user has purchased, home opens directly.
                if(!SessionManager.getInstance().isPurchased() && interstitialAd != null)
                {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        goHome();
                    }
                }
                else
                    goHome();
                break;

            case R.id.btnWP:
                // Each app-specific share passes the image URI plus the package name of its target
                // app to EmailHelper.shareImage.
                EmailHelper.shareImage(ShareImgActivity.this,  FileUtils.getImageUri(imagePath), "com.whatsapp");
                break;

            case R.id.btnFB:
                EmailHelper.shareImage(ShareImgActivity.this,  FileUtils.getImageUri(imagePath), "com.facebook.katana");
                break;

            case R.id.btnInsta:
                EmailHelper.shareImage(ShareImgActivity.this, FileUtils.getImageUri(imagePath), "com.instagram.android");
                break;

            case R.id.btnShare:
                // The general share makes the same call with an empty package string instead of a
                // specific app.
                EmailHelper.shareImage(ShareImgActivity.this, FileUtils.getImageUri(imagePath), "");
                break;

            case R.id.imageViewTest:
                // Opens the full-size view with the same path and the orientation this activity
                // received.
                Intent intent = new Intent(ShareImgActivity.this, FullScreenActivity.class);
                intent.putExtra("orientation", orientation);
                intent.putExtra("img_path", imagePath);
                startActivity(intent);
                break;

            case R.id.btnRate:
                // Shows the rating dialog on demand, regardless of the visit counter or whether
                // the user has already rated.
                showFeedbackDialog();
                break;

            case R.id.btnRateUs:
                // Passes this app's package name to EmailHelper.rateApp without showing the
                // dialog.
                EmailHelper.rateApp(this ,this.getPackageName());
                break;

            default:
                break;
        }


    }

    /**
     * Starts the home activity with NEW_TASK and CLEAR_TASK, which clears the existing task so
     * that activity becomes its only one and Back does not return here. The "showDialog" extra of
     * 1 is passed along.
     */
    public void goHome(){
        if (this != null) {
        Intent intent = new Intent(ShareImgActivity.this, NEWBusinessCardMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("showDialog", 1);
            startActivity(intent);

        }
    }


    /**
     * Fetches the ad catalog and fills the list. The layout ends hidden unless the server returns
     * at least one entry.
     */
    void loadAdvertisements() {

        try
        {
            adLayout.setVisibility(View.GONE);
            CatalogRequest request = new CatalogRequest();
            // The subcategory id is a string resource parsed as an integer; a non-numeric value
            // throws, is caught at the end of this method, and no request is sent.
            request.setSubCategoryId(Integer.parseInt(getString(R.string.adv_cat_id)));
            request.setType("Android");

            Gson gson = new Gson();
            // The serialized request is passed to ApiRequest as the body and is also added below
            // as the request_json parameter.
            String requestJson = gson.toJson(request, CatalogRequest.class);
            String url = "https://203.0.113.10/photolab_backend/api/public/api/getLinkWithoutToken";
            Log.i(TAG, "API_TO_CALL: " + url + "\tRequest: " + "\n" + requestJson);

            ApiRequest<CatalogResponse> apiRequest = new ApiRequest<>(url, requestJson, CatalogResponse.class, null,
                    new Response.Listener<CatalogResponse>() {
                        @Override
                        public void onResponse(final CatalogResponse response) {
                            if (ShareImgActivity.this != null) {
                                // Any response clears the guest-login flag, so a later 400 can
                                // start a new guest login.
                                guestLoginTried = false;

                                // An empty or missing list hides the whole ad block instead of
                                // showing an empty area.
                                if (response != null && response.getResponse() != null && response.getResponse().advertiseList != null
                                        && response.getResponse().advertiseList.size() > 0) {
                                    Log.i(TAG, "getAllAdvertise Response : " + response.getResponse().advertiseList.size());
                                    adLayout.setVisibility(View.VISIBLE);
                                    ArrayList<AdItem> adItems = response.getResponse().advertiseList;
                                    // The adapter is given the activity's image loader along with
                                    // the catalog entries.
                                    AdAdapter adAdapter = new AdAdapter(ShareImgActivity.this, adItems, imageLoader);
                                    adList.setAdapter(adAdapter);
                                } else {
                                    adLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "Response:" + error.getMessage());

                    if (ShareImgActivity.this != null) {
                        // Without a list shown (e.g. from the cache) the block is hidden.
                        if (adList.getAdapter() == null)
                            adLayout.setVisibility(View.GONE);
                        // Only ApiError carries a status code; any other Volley error is turned
                        // into a message by ErrorReporter and logged.
                        if (error instanceof ApiError) {
                            ApiError err = (ApiError) error;

                            Log.i(TAG, "Status Code: " + err.getCode());
                            switch (err.getCode()) {
                                case 401:
                                    // On a 401 the error cause is taken as a replacement session
                                    // token and stored only when non-empty. Only then is the
                                    // catalog request sent again.
                                    String cause = err.getErrCause();
                                    if (cause != null && !cause.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(cause);
                                        // Re-entering this method hides the layout again and sends
                                        // a fresh request with the same body; only its response
                                        // shows the block again.
                                        loadAdvertisements();
                                    }
                                    break;
                                case 400:
                                    // A 400 falls back to a guest login (once per failing load),
                                    // which reloads the ads once it gets a token. Other status
                                    // codes are only logged.
                                    if (!guestLoginTried) {
                                        guestLoginTried = true;
                                        doGuestLoginRequest();
                                    }
                                    break;
                            }
                        } else {
                            String message = ErrorReporter.report(error);
                            Log.i(TAG, message);
                        }
                    }
                }
            });

            if (this != null) {
                // The URL and JSON are also attached as parameters named api_name and
                // request_json.
                apiRequest.addParameter("api_name", url);
                apiRequest.addParameter("request_json", requestJson);
                apiRequest.setShouldCache(true);

                Cache cache = VolleyQueue.getInstance(this.getApplicationContext()).getRequestQueue().getCache();
                // Caching is enabled, but the entry is only soft-expired. Volley then delivers any
                // cached response at once and still goes to the network, so onResponse can run
                // twice, first with cached data and then with fresh data.
                cache.invalidate(apiRequest.getCacheKey(), false);

                // Zero retries: the request is tried once with AppConstants.REQUEST_TIMEOUT as its
                // timeout, so the backoff multiplier has no effect.
                apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(this.getApplicationContext()).addToRequestQueue(apiRequest);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //function for guest login
    private void doGuestLoginRequest() {
        // The request body is an empty JSON object.
        String url = "https://backend.example/photo_editor_lab_backend/api/public/api/doLoginForGuest";

        ApiRequest<GuestLoginResponse> apiRequest = new ApiRequest<>(url, "{}", GuestLoginResponse.class, null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        String sessionToken = response.getResponse().getSessionToken();
                        // Only a non-empty token is stored before the catalog is reloaded.
                        // guestLoginTried stays set, so a second 400 during that reload does not
                        // start another guest login.
                        if (sessionToken != null && sessionToken.length() > 0) {
                            SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                            ShareImgActivity.this.loadAdvertisements();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                if (ShareImgActivity.this != null) {
                    String message = ErrorReporter.report(error);
                    // The error is shown as a Snackbar anchored to the ad list view, and the
                    // catalog is not reloaded.
                    Snackbar.make(adList, message, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        if (this != null) {
            // Not cached, so each guest login goes to the network; like the catalog request, it
            // gets zero retries.
            apiRequest.setShouldCache(false);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(this.getApplicationContext()).addToRequestQueue(apiRequest);
        }
    }

    //show feedback dialog
    private void showFeedbackDialog() {
        // Any exception while building or showing the dialog is caught and only printed.
        try {
            // A one-element array lets the rating listener, an inner class that can only capture
            // effectively final locals, store the latest rating for the feedback listener to read.
            final float[] ratings = {0};
            RatingDialog.Builder builder = new RatingDialog.Builder(this);
            builder.icon = ContextCompat.getDrawable(this, R.drawable.app_logo_with_shadow);
            builder.iconPaddingDp = 4.0f;
            builder.title = "How was your experience with us?";
            // The color fields take color resource ids, not resolved color values.
            builder.titleTextColor = com.nra.biodatamaker.R.color.black;
            builder.negativeButtonText = "Not Now";
            builder.positiveButtonText = "Never";
            builder.ratingBarColor = com.nra.biodatamaker.R.color.colorPrimary;
            builder.negativeButtonTextColor = com.nra.biodatamaker.R.color.grey_500;
            builder.formTextColor = com.nra.biodatamaker.R.color.black;
            builder.formTitle = "Submit Feedback";
            builder.formHint = "Tell us where we can improve";
            builder.formSubmitText = "Submit";
            builder.formCancelText = "Cancel";
            builder.positiveButtonTextColor = com.nra.biodatamaker.R.color.colorPrimary;
            // The store address is built from this app's package name.
            builder.playstoreUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
            builder.positiveListener = new RatingDialog.Builder.PositiveListener() {
                @Override
                public void onPositiveClick(RatingDialog dialog) {
                    // The positive button opens rating for this package and marks the user as
                    // rated, so onResume stops prompting, then closes the dialog.
                    EmailHelper.rateApp(ShareImgActivity.this, ShareImgActivity.this.getPackageName());
                    SessionManager.getInstance().setRated(true);
                    dialog.dismiss();
                }
            };
            builder.ratingListener = new RatingDialog.Builder.RatingListener() {
                @Override
                public void onRatingChanged(float rating) {
                    ratings[0] = rating;
                    Log.i(TAG, "RatingChanged :" + ratings[0]);
                }
            };
            builder.feedbackListener = new RatingDialog.Builder.FeedbackListener() {
                @Override
                public void onFeedbackSubmit(String feedback) {
                    // The rating sent is the last value reported by onRatingChanged, or 0 if the
                    // bar was never moved. Submitting also marks the user as rated.
                    EmailHelper.sendFeedbackEmail(ShareImgActivity.this, "support@app.example",
                            "FeedBack (" + ShareImgActivity.this.getString(R.string.app_name) + ")", feedback, ratings[0]);
                    SessionManager.getInstance().setRated(true);
                }
            };
            RatingDialog dialog = new RatingDialog(builder.context, builder);
            dialog.show();

        }catch (Throwable t){
            t.printStackTrace();
        }

    }

}
