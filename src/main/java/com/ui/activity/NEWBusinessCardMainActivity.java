/*
 * Runs the app's home screen: three tabbed fragment pages under a collapsing app bar, an advert
 * pager that rotates by itself and is loaded from a catalog request, banner and interstitial ads,
 * an in-app billing check for the ad-free item, and a back-press flow that mixes exit confirmation
 * with a rating prompt. The purchased flag in SessionManager is the shared state: the billing
 * results write it, and the ad setup, the lifecycle methods and the app-bar listener read it to
 * decide whether ads and the slideshow run. The slideshow is one Runnable that reposts itself on
 * the shared Handler every five seconds. Collapsing the bar and onPause remove it, and expanding
 * the bar and onResume post it again. Advert loading recovers from auth errors by storing a fresh
 * session token and then calling itself again.
 */
package com.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.AdRequests;
import unnamed.AppConstants;
import unnamed.AdvertisePagerAdapter;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.CardListFragment;
import unnamed.CategoryListFragment;
import unnamed.CatalogRequest;
import unnamed.CatalogResponse;
import unnamed.EmailHelper;
import unnamed.Card;
import unnamed.ErrorReporter;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.GuestLoginResponse;
import unnamed.Inventory;
import unnamed.ImageLoaderImpl;
import unnamed.MarketingFragment;
import unnamed.NetworkChangeReceiver;
import unnamed.SessionManager;
import unnamed.Purchase;
import unnamed.RatingDialog;
import unnamed.FeaturedSampleListFragment;
import unnamed.SettingsFragment;
import unnamed.VolleyQueue;

public class NEWBusinessCardMainActivity extends AppCompatActivity implements View.OnClickListener, NetworkChangeReceiver.ReceiverListener {

    /**
     * Holds the three main tabs; handleCurrentPage and onResume read its currentFragment to act on
     * whichever page is in front.
     */
    TabPagerAdapter pagerAdapter;
    /**
     * Created only when the user has not bought the ad-free item, so null means interstitials are
     * off; loadInterstitial checks for this.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set in onCreate and nulled in onDestroy; the billing callbacks return early when it is null,
     * so results that arrive after destruction are ignored.
     */
    BillingHelper billingHelper;
    ProgressDialog progressDialog;
    /**
     * Registered only after billing setup succeeds, so it can stay null; onDestroy checks for that
     * before unregistering.
     */
    NetworkChangeReceiver purchaseReceiver;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView moreAppButton, settingButton;
    private RelativeLayout buttonLayout;
    ViewPager advertisePager;
    private CirclePageIndicator advertiseIndicator;
    RelativeLayout advertiseLayout;
    private AppBarLayout appBarLayout;
    /**
     * The toolbar background cast to a two-layer TransitionDrawable; startTransition fades to the
     * collapsed look and reverseTransition fades back, each over 500 ms.
     */
    private TransitionDrawable toolbarTransition;
    private TextView titleText;
    private Toolbar toolbar;
    private AdRequests adHelper;
    private AdView adView;
    /**
     * True while the app bar is fully collapsed. The offset listener checks it so the toolbar fade
     * and slideshow changes run once per collapse or expand, not on every offset event.
     */
    boolean collapsed = false;
    /**
     * Page the slideshow moves to next; it wraps to 0 after the last advert.
     */
    int slideIndex = 0;
    final Handler handler = new Handler();
    /**
     * Single slideshow task, created on the first successful advert load and reused by every later
     * load, resume and expand.
     */
    private Runnable slideRunnable;
    /**
     * Stays 0 until the slideshow is first posted, then becomes 1, so that first post happens once
     * even when adverts load again.
     */
    private int slideStarted = 0;
    /**
     * Set by a back press that shows the exit toast; a second press within 2000 ms exits.
     */
    private boolean exitPending = false;
    /**
     * Limits guest login to one attempt per run of failing advert loads; a successful load resets
     * it to false.
     */
    private boolean guestLoginTried;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any Throwable during setup is printed and the remaining steps are skipped, so the
        // activity can be left partly set up instead of crashing.
        try
        {
            // adHelper must exist before the purchase check below attaches the banner to it.
            adHelper = new AdRequests(this);
            setContentView(R.layout.activity_main_new);

            findViewById(R.id.collapsingToolbarLayout);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            viewPager = (ViewPager) findViewById(R.id.viewpager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            advertisePager = (ViewPager) findViewById(R.id.pagerAdvertise);
            advertiseIndicator = (CirclePageIndicator) findViewById(R.id.advertiseIndicator);
            moreAppButton = (ImageView) findViewById(R.id.btnMoreApp);
            settingButton = (ImageView) findViewById(R.id.btnSetting);
            buttonLayout = (RelativeLayout) findViewById(R.id.layBtns);
            advertiseLayout = (RelativeLayout) findViewById(R.id.layAdvertisePager);
            titleText = (TextView) findViewById(R.id.txtAppTitle);
            adView = (AdView) findViewById(R.id.adView);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The cast needs the toolbar's layout background to be a TransitionDrawable; any other
            // drawable type throws here and ends setup through the outer catch.
            toolbarTransition = (TransitionDrawable) toolbar.getBackground();
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
            {
                int lastOffset = -1;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
                {
                    // verticalOffset is 0 when fully expanded and grows negative while collapsing.
                    // With a scroll range of 300, only an offset of -300 counts as collapsed.
                    if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                    {
                        if (!collapsed)
                        {
                            try
                            {
                                buttonLayout.setVisibility(View.VISIBLE);
                                // Buyers of the ad-free item get a fixed gradient background
                                // instead of the fade. setBackgroundDrawable covers API levels
                                // below 16, where setBackground does not exist.
                                if (SessionManager.getInstance().isPurchased()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        toolbar.setBackgroundDrawable(ContextCompat.getDrawable(NEWBusinessCardMainActivity.this, R.drawable.app_gradient_square));
                                    } else {
                                        toolbar.setBackground(ContextCompat.getDrawable(NEWBusinessCardMainActivity.this, R.drawable.app_gradient_square));
                                    }
                                }
                                else
                                {
                                    if (toolbarTransition != null)
                                        toolbarTransition.startTransition(500);

                                }
                                titleText.setVisibility(View.VISIBLE);
                                // The slideshow stops while the bar is collapsed and starts again
                                // when it expands.
                                if(handler != null && slideRunnable != null)
                                    handler.removeCallbacks(slideRunnable);
                            }
                            catch (Throwable e) {
                                e.printStackTrace();
                            }
                            collapsed = true;
                        }
                    }
                    else
                    {
                        if (collapsed)
                        {
                            if (toolbarTransition != null)
                                toolbarTransition.reverseTransition(500);

                            titleText.setVisibility(View.GONE);
                            if(handler != null && slideRunnable != null)
                            {
                                handler.removeCallbacks(slideRunnable);
                                // Removing before posting keeps only one chain of posts alive; the
                                // slideshow resumes five seconds after the bar expands.
                                handler.postDelayed(slideRunnable, 5000);
                            }
                            collapsed = false;
                        }
                    }

                }
            });

            // The banner and interstitial are set up only when the stored flag says the ad-free
            // item was not bought at launch.
            if (!SessionManager.getInstance().isPurchased()) {
                adHelper.attachAdView(adView);
                interstitialAd = new InterstitialAd(getApplicationContext());
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
                loadInterstitial();
                // After an interstitial closes, the next one is loaded, because each loaded ad is
                // shown once. Then handleCurrentPage runs the action on the current page that the
                // ad had interrupted.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitial();
                        handleCurrentPage();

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

            // The tab order fixed in setupViewPager is what the casts in handleCurrentPage rely
            // on.
            setupViewPager(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Lets the advert pages draw outside their own bounds.
            advertisePager.setClipChildren(false);
            if (!SessionManager.getInstance().isPurchased())
                loadAdvertise();

            moreAppButton.setOnClickListener(this);
            settingButton.setOnClickListener(this);
            try {
                YoYo.with(Techniques.Pulse)
                        .duration(700)
                        .repeat(Animation.INFINITE)
                        .playOn(moreAppButton);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            // Connect with the billing service
            String base64EncodedPublicKey = getString(R.string.PaymentKey);
            billingHelper = new BillingHelper(this, base64EncodedPublicKey);
            billingHelper.enableDebugLogging(true);
            // set up Billing When the Activity Starts:
            billingHelper.startSetup(new BillingHelper.SetupListener()
            {
                @Override
                public void onIabSetupFinished(BillingResult result)
                {
                    // When setup fails, the problem is logged to Crashlytics and shown in a
                    // dialog, and no receiver or inventory query is set up.
                    if (!result.isSuccess())
                    {
                        String message = "Problem setting up in-app billing: " + result;
                        try {
                            if (Crashlytics.getInstance() != null) {
                                Crashlytics.log(Log.ERROR, "TryOnStudio", message);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        showError(message);
                        return;
                    }
                    // onDestroy may have disposed of and nulled the helper before setup finished.
                    if(billingHelper == null)
                        return;
                    // listen for purchase updates while the app is running
                    purchaseReceiver = new NetworkChangeReceiver(NEWBusinessCardMainActivity.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchaseReceiver, filter);

                    //get updated purchase status of user
                    try
                    {
                        // Naming the ad-free SKU here makes its details, including the price,
                        // available to purchaseListener.
                        ArrayList<String> additionalSkuList = new ArrayList<>();
                        additionalSkuList.add(getString(R.string.PURCHASE_ID_AD_FREE));
                        billingHelper.queryInventoryAsync(additionalSkuList, purchaseListener);
                    }
                    catch (BillingHelper.BillingException e)
                    {
                        // The helper runs one async operation at a time. A clash is only logged,
                        // so the stored purchase flag keeps its old value.
                        String message = "Error querying inventory. Another async operation in progress.";
                        try {
                            if (Crashlytics.getInstance() != null) {
                                Crashlytics.log(Log.ERROR, "TryOnStudio", message);
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            // Ads are hidden whenever the stored flag says purchased, which also covers a purchase
            // recorded after onCreate had set the ads up.
            if(SessionManager.getInstance().isPurchased())
                hideAdViews();

            // Restarts the slideshow five seconds after the user returns, unless the bar is
            // collapsed, where it stays stopped. Removing first prevents a duplicate chain.
            if (!collapsed && handler != null && slideRunnable != null) {
                handler.removeCallbacks(slideRunnable);
                handler.postDelayed(slideRunnable, 5000);
            }
            if(pagerAdapter != null)
            {
                // When the My Designs page is in front, its onResume is called again directly, so
                // its resume work also runs when the user comes back to this activity.
                Fragment fragment = pagerAdapter.currentFragment;
                if(fragment != null && fragment instanceof CardListFragment)
                    fragment.onResume();

            }
        }catch(Throwable e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            if(SessionManager.getInstance().isPurchased())
                hideAdViews();

            // Stops the slideshow while the activity is not visible; onResume posts it again.
            if(handler != null && slideRunnable != null)
                handler.removeCallbacks(slideRunnable);
        }catch(Throwable e)
        {
            e.printStackTrace();
        }


    }

    private void hideAdViews()
    {
        // The banner and advert area use GONE, while the more-apps button uses INVISIBLE, so the
        // button keeps its space in the toolbar layout.
        adView.setVisibility(View.GONE);
        advertiseLayout.setVisibility(View.GONE);
        moreAppButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a fresh request on every load; it does nothing when interstitials were never set up.
     */
    public void loadInterstitial() {
        if (interstitialAd != null)
            interstitialAd.loadAd(AdRequests.createAdRequest());


    }

    /**
     * Carries on with the user's pending action on the visible tab once the interstitial closes.
     * On the featured tab it opens the editor for the selected card, on My Designs it asks the
     * card list to open its card, and the categories tab does nothing. The casts work only while
     * the tab order in setupViewPager stays 0 featured, 1 categories, 2 My Designs.
     */
    public void handleCurrentPage()
    {

        int position = viewPager.getCurrentItem();
        new StringBuilder(" Page No : ").append(position);

        if(pagerAdapter != null && viewPager != null)
        {
            switch (viewPager.getCurrentItem())
            {
                case 0:
                    FeaturedSampleListFragment sampleImageListFragment = (FeaturedSampleListFragment) pagerAdapter.currentFragment;
                    if(sampleImageListFragment != null) {
                        if(sampleImageListFragment.selectedCard != null) {
                            // Offline cards (getIsOffline() == 1) go to the editor with id 0 and
                            // the whole card as JSON. Online cards pass their JSON id and an empty
                            // string instead.
                            if (sampleImageListFragment.selectedCard.getIsOffline() == 1) {
                                sampleImageListFragment.openEditActivity(1, 0, new Gson().toJson(sampleImageListFragment.selectedCard, Card.class), sampleImageListFragment.selectedCard.getSampleImg());
                            } else {
                                sampleImageListFragment.openEditActivity(0, sampleImageListFragment.selectedCard.getJsonId(), "", sampleImageListFragment.selectedCard.getSampleImg());
                            }
                        }
                    }
                break;
                case 1:
                    break;
                case 2:
                    CardListFragment cardListFragment = (CardListFragment) pagerAdapter.currentFragment;
                    if(cardListFragment != null) {
                        cardListFragment.openCard();
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View view)
    {
        // Both buttons open BaseFragmentActivity, and the same extra key tells it which fragment
        // to host.
        switch (view.getId()) {
            case R.id.btnMoreApp:
                Intent intent = new Intent(this, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new MarketingFragment());
                startActivity(intent);
                break;

            case R.id.btnSetting:
                Intent settingsIntent = new Intent(this, BaseFragmentActivity.class);
                settingsIntent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SettingsFragment());
                startActivity(settingsIntent);
                break;
        }
    }

    /**
     * Sends a catalog request for the advert subcategory. On success it fills the advert pager,
     * starts the slideshow once and binds the indicator. On failure it either recovers the session
     * and calls itself again or hides the advert area. Each call, retries included, gets its own
     * advertises list.
     */
    final void loadAdvertise()
    {
        final ArrayList advertises = new ArrayList<>();
        CatalogRequest catalogRequest = new CatalogRequest();
        // adv_cat_id must hold an integer string; otherwise NumberFormatException reaches the
        // caller.
        catalogRequest.setSubCategoryId(Integer.parseInt(getString(R.string.adv_cat_id)));
        catalogRequest.setType("Android");
        final String url = "http://203.0.113.10/backend/api/public/api/getLinkWithoutToken";
        final String request = new Gson().toJson(catalogRequest, CatalogRequest.class);
        new StringBuilder("API_TO_CALL: ").append(url).append("\tRequest: \n").append(request);

        ApiRequest apiRequest = new ApiRequest<>(url, request, CatalogResponse.class, null, new Response.Listener<CatalogResponse>()
        {
            @Override
            public void onResponse(CatalogResponse response)
            {
                final Activity activity = NEWBusinessCardMainActivity.this;
                if (activity == null)
                    return;

                // A success ends the recovery cycle, so a later 400 may try guest login again.
                guestLoginTried = false;
                // The area is shown before the list is checked; a missing or empty list hides it
                // again in the else branch.
                advertiseLayout.setVisibility(View.VISIBLE);

                if (response != null && response.getResponse() != null && response.getResponse().advertiseList != null
                        && response.getResponse().advertiseList.size() > 0) {
                    new StringBuilder("getAllAdvertise Response : ").append(response.getResponse().advertiseList.size());
                    advertises.clear();
                    advertises.addAll(response.getResponse().advertiseList);
                    ImageLoaderImpl imageLoader = new ImageLoaderImpl(activity.getApplicationContext());
                    AdvertisePagerAdapter imageAdapter = new AdvertisePagerAdapter(activity, response.getResponse().advertiseList, imageLoader);
                    advertisePager.setAdapter(imageAdapter);
                    new StringBuilder("Total count : ").append(advertisePager.getChildCount());
                    try {
                        if(!SessionManager.getInstance().isPurchased()) {
                            // handler is final and never null, so this only checks whether the
                            // runnable exists yet. Later loads just swap the adapter under the
                            // slideshow that is already running.
                            if (!(handler != null && slideRunnable != null)) {
                                slideRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // With 4 adverts, slideIndex 0, 1 and 2 lead to the
                                        // current item plus one, and 3 wraps to 0. Because the
                                        // step starts from getCurrentItem, a manual swipe is
                                        // followed from wherever the user left the pager.
                                        if (slideIndex >= advertisePager.getAdapter().getCount() - 1)
                                            slideIndex = 0;
                                        else
                                            slideIndex = advertisePager.getCurrentItem() + 1;

                                        advertisePager.setCurrentItem(slideIndex, true);
                                        // Posts itself again, forming a loop that only
                                        // removeCallbacks stops.
                                        handler.postDelayed(this, 5000);
                                    }
                                };
                                if(slideStarted == 0)
                                {
                                    handler.postDelayed(slideRunnable, 5000);
                                    slideStarted = 1;
                                }
                            }
                        }
                        else
                        {
                            hideAdViews();
                        }
                    }catch(Throwable e)
                    {
                        e.printStackTrace();
                    }

                    // Bound after the adapter is set, so the indicator reads the new page count.
                    advertiseIndicator.setViewPager(advertisePager);
                    advertiseIndicator.setStrokeColor(ContextCompat.getColor(activity, R.color.color_app_divider));
                    advertiseIndicator.setFillColor(ContextCompat.getColor(activity, R.color.colorAccent));
                }
                else
                {
                    advertiseLayout.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("Response:").append(error.getMessage());
                if (NEWBusinessCardMainActivity.this != null) {
                    boolean showErrorMessage = true;
                    if (error instanceof ApiError) {
                        ApiError apiException = (ApiError) error;
                        new StringBuilder("Status Code: ").append(apiException.getCode());
                        // A 400 leads to one guest-login attempt. A 401 carries a new session
                        // token in getErrCause, which is stored before the load is retried.
                        switch (apiException.getCode()) {
                            case 400:
                                // request a guest login (once per failing load), whose success reruns the request
                                if (!guestLoginTried) {
                                    guestLoginTried = true;
                                    doGuestLoginRequest();
                                }
                                break;
                            case 401: {
                                //update session token
                                String sessionToken = apiException.getErrCause();
                                // Only a non-empty token starts the retry and hides no message;
                                // otherwise the code below may hide the advert area.
                                if (sessionToken != null && !sessionToken.isEmpty()) {
                                    SessionManager.getInstance().setSessionToken(sessionToken);
                                    loadAdvertise();
                                    showErrorMessage = false;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Only a 401 retry clears showErrorMessage, so a 400 also comes here and
                        // may hide the area while guest login runs; a later successful load shows
                        // it again.
                        if (showErrorMessage) {
                            String msg = apiException.getMessage();
                            new StringBuilder("getAllAdvertise Response:").append(msg);
                            if (advertises.size() == 0) {
                                advertiseLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Errors that are not ApiError, such as timeouts or lost connections, are
                        // reported before the area is hidden.
                        ErrorReporter.report(error);
                        if (advertises.size() == 0) {
                            advertiseLayout.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

        if (this != null) {
            apiRequest.addParameter("api_name", url);
            apiRequest.addParameter("request_json", request);


            // Caching stays on, but the cached entry is soft-expired (fullExpire is false). Volley
            // can then deliver the cached advert list first and still refresh it from the network.
            // This is why the error path hides the area only when this call's list is still empty.
            apiRequest.setShouldCache(true);
            VolleyQueue.getInstance(getApplicationContext()).getRequestQueue().getCache().invalidate(apiRequest.getCacheKey(), false);
            // REQUEST_TIMEOUT per attempt with 0 retries, so a failure reaches the error listener
            // after a single try.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(apiRequest);
        }
    }

    /**
     * Gets a guest session token by sending an empty JSON body. A non-empty token is stored and
     * loadAdvertise runs again. Caching is off, so every attempt reaches the server. On failure
     * the error is reported, any progress dialog is dismissed and the advert area is hidden.
     */
    private void doGuestLoginRequest()
    {
        ApiRequest apiRequest = new ApiRequest<>("https://backend.example/api/public/api/doLoginForGuest", "{}", GuestLoginResponse.class, null, new Response.Listener<GuestLoginResponse>()
        {
            @Override
            public void onResponse(GuestLoginResponse response)
            {
                String sessionToken = response.getResponse().getSessionToken();
                if (sessionToken != null && sessionToken.length() > 0) {
                    SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                    loadAdvertise();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new StringBuilder("doGuestLoginRequest Response:").append(error.getMessage());
                if (NEWBusinessCardMainActivity.this != null) {
                    ErrorReporter.report(error);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                advertiseLayout.setVisibility(View.GONE);
            }
        });

        if (this != null) {
            apiRequest.setShouldCache(false);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(apiRequest);
        }
    }

    /**
     * fragments and titles are parallel lists that addFragment fills together, so index i gives
     * page i's fragment and tab title. The pages are created once in setupViewPager and kept here.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter
    {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        Fragment currentFragment;

        public TabPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }

        /**
         * The pager calls this with the page now in front. Recording it gives handleCurrentPage
         * and onResume their currentFragment, which stays null until the pager first shows a page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentFragment != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    private void setupViewPager(ViewPager viewPager)
    {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new FeaturedSampleListFragment(), "FEATURED");
        pagerAdapter.addFragment(new CategoryListFragment(), "CATEGORIES");
        pagerAdapter.addFragment(new CardListFragment(), "MY DESIGNS");

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Shows the message with an "Error: " prefix and an OK button. If the dialog cannot be shown,
     * for example after the window is gone, the exception is only printed.
     */
    final void showError(String message)
    {
        String errorText = "Error: " + message;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
            builder.setMessage(errorText);
            builder.setNeutralButton("OK", null);
            builder.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries again without extra SKUs after a purchase change. An operation clash is logged with
     * its exception, and the flag keeps its old value.
     */
    @Override
    public void receivedBroadcast()
    {
        // Received a broadcast notification that the inventory of items has changed
        String message;
        try
        {
            billingHelper.queryInventoryAsync(null, purchaseListener);
        }
        catch (BillingHelper.BillingException e)
        {
            try
            {
                if (Crashlytics.getInstance() != null) {
                    Crashlytics.logException(e);
                    message = "Error querying inventory. Another async operation in progress.";
                    Crashlytics.log(Log.ERROR, "TryOnStudio: receivedBroadcast", message);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it makes the call harmless.
            if (purchaseReceiver != null)
                unregisterReceiver(purchaseReceiver);
        }catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        // Disposing and nulling the helper makes any pending billing callback return early.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * On success, stores the ad-free price in SessionManager and sets the purchased flag. The flag
     * becomes true when the inventory holds a purchase of the ad-free SKU, and
     * AppConstants.defaultValue otherwise. A failed query is logged and shown, and the flag is
     * left as it was. Ads already on screen are only hidden later, by onResume, onPause or an
     * advert load.
     */
    BillingHelper.InventoryListener purchaseListener = new BillingHelper.InventoryListener()
    {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
        {
            if (billingHelper == null) return;
            if (result.isFailure())
            {
                String message = "Failed to query inventory:" + result;
                try {
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, "TryOnStudio", message);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                showError(message);
                return;
            }

            // The SKU-details lookup has its own catch, so missing details cannot stop the
            // purchase check below.
            try
            {
                String s = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE)).getPrice();
                inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));
                SessionManager.getInstance().setSkuDetail(s);

                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("Sku Details : ").append(inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE)).toString());
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }


            Purchase adFree = inventory.getPurchase(getString(R.string.PURCHASE_ID_AD_FREE));
            // isAdFree() returns true, so the result depends only on whether a purchase for the
            // ad-free SKU exists.
            boolean isAdFree = adFree != null && isAdFree();
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("Ad Free ITEM Payload: ").append(adFree);
            new StringBuilder("User ").append(isAdFree ? "HAS" : "DOES NOT HAVE").append(" Ad Free version.");

            if (isAdFree)
            {
                SessionManager.getInstance().setPurchased(true);
                if(!SessionManager.getInstance().isPurchased())
                {
                    new Gson().toJson(adFree, Purchase.class);
                    SessionManager.getInstance().setPurchased(true);

                }
            }
            else
            {
                SessionManager.getInstance().setPurchased(AppConstants.defaultValue);
                SessionManager.getInstance().setPurchased(AppConstants.defaultValue);
            }
        }
    };

    static boolean isAdFree() {
        return true;
    }

    BillingHelper.PurchaseFinishedListener defaultListener = new BillingHelper.PurchaseFinishedListener()
    {

    };

    /**
     * A back press either exits, shows the press-again toast, or opens the rating dialog. Which
     * one depends on exitPending, a persisted press counter and whether the user has rated.
     */
    @Override
    public void onBackPressed()
    {
        if(exitPending)
        {
            super.onBackPressed();
            System.exit(0);

        }
        else
        {
            // The counter is read before being increased. The first press ever reads 0, and 0 % 3
            // == 0, so it opens the rating dialog; reads of 1 and 2 show the toast, and 3 opens
            // the dialog again. Once rated, every press takes the toast path.
            int exitCnt = SessionManager.getInstance().preferences.getInt("feedback_counter_home",0);
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.editor.putInt("feedback_counter_home",exitCnt+1);
            sessionManager.editor.commit();


            if(exitCnt % 3 != 0 || SessionManager.getInstance().isRated()) {
                exitPending = true;
                Toast.makeText(this, "press back again to exit app !", Toast.LENGTH_SHORT).show();

                // A fresh Handler clears exitPending after 2000 ms, so a second press only exits
                // inside that window.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);

                return;
            }
            if(!SessionManager.getInstance().isRated()) {
                try {

                    // A one-element array lets the anonymous listeners share the latest rating:
                    // the rating listener writes it and the feedback listener reads it.
                    final float[] rated = {0};

                    RatingDialog.Builder builder = new RatingDialog.Builder(this);
                    builder.icon = ContextCompat.getDrawable(this, R.drawable.app_logo_with_shadow);
                    builder.defaultRating = 4.0F;
                    builder.title = "How was your experience with us?";
                    builder.titleTextColor = R.color.black;
                    builder.negativeButtonText = "Not Now";
                    builder.positiveButtonText = "Never";
                    builder.positiveButtonTextColor = R.color.colorPrimary;
                    builder.negativeButtonTextColor = R.color.grey_500;
                    builder.formTextColor = R.color.black;
                    builder.formTitle = "Submit Feedback";
                    builder.formHint = "Tell us where we can improve";
                    builder.formSubmitText = "Submit";
                    builder.formCancelText = "Cancel";
                    builder.ratingBarColor = R.color.colorPrimary;
                    builder.playstoreUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
                    builder.positiveListener = new RatingDialog.Builder.PositiveListener() {
                        @Override
                        public void onPositiveClick(RatingDialog ratingDialog)
                        {

                            // Opens the app's store page through EmailHelper and marks the user as
                            // rated, so the dialog does not appear again.
                            EmailHelper.rateApp(NEWBusinessCardMainActivity.this, getPackageName());
                            SessionManager.getInstance().setRated(true);
                            ratingDialog.dismiss();
                        }
                    };
                    builder.ratingListener = new RatingDialog.Builder.RatingListener() {
                                @Override
                                public void onRatingChanged(float rating)
                                {
                                    rated[0] = rating;
                                    new StringBuilder("RatingChanged :").append(rated[0]);
                                }
                            };
                    builder.negativeListener = new RatingDialog.Builder.NegativeListener() {
                                @Override
                                public void onNegativeClick(RatingDialog ratingDialog)
                                {
                                    ratingDialog.dismiss();
                                    // The negative button, labelled "Not Now", dismisses the
                                    // dialog and ends the process.
                                    System.exit(0);
                                }
                            };
                    builder.feedbackListener = new RatingDialog.Builder.FeedbackListener() {
                        @Override
                        public void onFeedbackSubmit(String feedback)
                        {
                            new StringBuilder("Rating Given by user :").append(rated[0]);
                            // Sends the feedback text together with the last rating picked, then
                            // marks the user as rated.
                            EmailHelper.sendFeedbackEmail(NEWBusinessCardMainActivity.this, "feedback@app.example", "FeedBack" + " (" +  getString(R.string.app_name) + ")", feedback, rated[0]);
                            SessionManager.getInstance().setRated(true);
                        }
                    };

                    // The dialog is built from the builder's context with every option set above.
                    RatingDialog ratingDialog = new RatingDialog(builder.context, builder);
                    ratingDialog.show();
                }catch(Throwable e)
                {
                    e.printStackTrace();
                }

            }
        }
    }
}
