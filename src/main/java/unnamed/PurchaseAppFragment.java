/*
 * Sells the ad-free item through in-app billing, and detects or restores a purchase the user
 * already owns. onViewCreated sets up the button and builds the purchase and inventory listeners.
 * setUpBilling starts a BillingHelper asynchronously; on success it registers a receiver for
 * purchase updates, sets isSetUpPayment and queries inventory. A button press either re-queries
 * inventory, when the button shows the restore text, or launches the buy intent. Any owned or
 * bought item ends in markAdFree, which stores the purchased flag in SessionManager and hides the
 * button. onDestroy unregisters the receiver and sets mHelper to null, and every listener returns
 * early once that has happened.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**Advertisement removal screen
 *
 */
public class PurchaseAppFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.ReceiverListener {

    private static String logTag = "PurchaseAppFragment";
    private LinearLayout btnPurchase;
    private TextView btnPurchaseText;
    /**
     * True only after startSetup has succeeded and the receiver is registered; onClick uses it to
     * choose between acting now and running setUpBilling again.
     */
    boolean isSetUpPayment = false;
    /**
     * Replaced on every setUpBilling call and set to null in onDestroy; the listeners treat null
     * as meaning the screen is gone.
     */
    BillingHelper mHelper;
    /**
     * Created only after a successful setup, so onDestroy unregisters it only if it is non-null.
     */
    NetworkChangeReceiver mBroadcastReceiver;
    /**
     * Replaced with the app_name string in onCreate; used as the tag for Crashlytics log lines.
     */
    private String appName = "CardMaker";
    private TextView paymentStatus;

    // Request code of the purchase flow
    final static int RC_REQUEST = 10001;

    // Listener that's called when we finish querying the items and subscriptions
    // we own
    BillingHelper.InventoryListener mGotInventoryListener;
    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle( R.string.drawer_premium);
        appName = getString(R.string.app_name);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        btnPurchase = (LinearLayout) view.findViewById(R.id.btnPurchase);
        btnPurchaseText = (TextView) view.findViewById(R.id.btnPurchaseText);
        paymentStatus = (TextView) view.findViewById(R.id.paymentStatus);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button starts out visible; markAdFree hides it if the user turns out to have
        // purchased.
        btnPurchase.setVisibility(View.VISIBLE);

        paymentStatus.setText(String.format(getString(R.string.premium_access), getString(R.string.app_name)));

        SessionManager mSessionManager = SessionManager.getInstance();
        boolean purchased = mSessionManager.isPurchased();
        boolean purchaseStatus = mSessionManager.isPurchased();
        // With a stored purchase flag, billing is never set up: the screen switches straight to
        // the ad-free state and the button is hidden.
        if (purchased) {
            markAdFree();
            if(purchaseStatus)
                btnPurchase.setVisibility(View.GONE);
            else
                setUpBilling();
        } else {
            // Stored price, falling back to the default amount
            btnPurchaseText.setText(String.format(getString(R.string.btn_buy),
                    mSessionManager.preferences.getString("purchase_price",
                            mSessionManager.context.getString(R.string.REMOVE_ADS_AMOUNT))));
            // Without the flag, billing is set up; its inventory query can find an earlier
            // purchase and switch the screen to ad-free.
            setUpBilling();
        }

        btnPurchase.setOnClickListener(this);

        // Handles every purchase result: the real result from the helper, and failure results
        // built locally in onClick. Failures are logged; a cancel is silent; an already-owned item
        // counts as success; other failures open an error dialog.
        mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
                new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);

                // Results that arrive after onDestroy has set mHelper to null are dropped.
                if (mHelper == null)
                    return;

                if (result.isFailure()) {
                    try {
                        // The logging is wrapped so that a failure in Crashlytics cannot stop the
                        // error handling below.
                        if (Crashlytics.getInstance() != null) {
                            Crashlytics.log(Log.ERROR, appName,
                                    "In-App Purchase Error:" + result);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // -1005: purchase cancelled by the user
                    if (result.getResponse() != -1005) {
                        /* Already Owned */
                        if (result.getMessage().contains(
                                "7:Item Already Owned")) {
                            // An already-owned item is treated like a successful purchase instead
                            // of being shown as an error.
                            markAdFree();
                            return;
                        }
                        // Every other failure, including the local -1009, -1001 and -1004 results
                        // and non-zero buy-intent responses, ends up in this dialog.
                        complain("Error purchasing: " + result);
                    }
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, appName,
                                "In-App Purchase Error: Error purchasing. Authenticity verification failed.");
                    }
                    complain("Error purchasing. Authenticity verification failed.");
                    return;
                }

                if (Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.DEBUG, appName,
                            "Purchase successful.");
                }

                new StringBuilder("Original JSON:").append(purchase.getOriginalJson());


                // The success path goes through the same ad-free state as an owned item found by
                // the inventory query.
                markAdFree();

                btnPurchase.setVisibility(View.GONE);
                SessionManager.getInstance().setPurchased(true);
            }
        };

        // Runs after each inventory query from queryInventory or receivedBroadcast. It stores the
        // ad-free item's price in SessionManager, then applies the ad-free state if that item is
        // among the purchases.
        mGotInventoryListener = new BillingHelper.InventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result,Inventory inventory) {
                if (mHelper == null)
                    return;

                if (result.isFailure()) {
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, appName,
                                "Failed to query inventory: " + result);
                    }
                    return;
                }

                // The price lookup is wrapped so that any failure there is only printed, and the
                // ownership check below still runs.
                try {
                    String price = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE)).getPrice();
                    inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));
                    SessionManager.getInstance().setSkuDetail(price);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Purchase purchaseDetail = inventory.getPurchase(getString(R.string.PURCHASE_ID_AD_FREE));

                new StringBuilder("purchaseDetail: ").append(purchaseDetail);

                // Because verifyDeveloperPayload returns true, this is true exactly when the
                // inventory holds a purchase of the ad-free item.
                boolean isAdFree = (purchaseDetail != null && verifyDeveloperPayload(purchaseDetail));
                new StringBuilder("User ").append(isAdFree ? "HAS" : "DOES NOT HAVE").append(" Ad free version.");

                if (isAdFree) {
                    markAdFree();

                    SessionManager mSessionManager = SessionManager.getInstance();
                    boolean purchaseStatus = mSessionManager.isPurchased();
                    if(!purchaseStatus){
                        btnPurchase.setVisibility(View.GONE);
                        SessionManager.getInstance().setPurchased(true);
                    }
                }
            }

        };


    }

    //To initiate the payment dialog on click of buy button
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnPurchase) {

            // markAdFree sets the button text to the restore label, so a press then re-queries
            // ownership, or sets billing up first, instead of starting a purchase.
            if (btnPurchaseText.getText().toString().equals(getString(R.string.btn_restore_payment))) {
                if(isSetUpPayment) {
                    queryInventory();
                } else {
                    setUpBilling();
                }
            } else {
                if (mHelper != null)
                    mHelper.flagEndAsync();

                // Before setup has finished, a press only starts setUpBilling; the user must press
                // again to buy.
                if (isSetUpPayment) {
                    mHelper.checkNotDisposed();
                    // A device reported as lacking subscription support is refused with an error
                    // dialog before any buy intent is built.
                    if (!mHelper.subscriptionsSupported) {
                        complain("Subscriptions not supported on your device yet. Sorry!");
                        return;
                    }
                    try {
                        Activity activity = getActivity();
                        String sku = getString(R.string.PURCHASE_ID_AD_FREE);
                        // The item is bought as an "inapp" product, so the "subs" check below
                        // never matches.
                        String itemType = "inapp";
                        mHelper.checkNotDisposed();
                        mHelper.checkSetupDone("launchPurchaseFlow");
                        // Each failure branch below calls flagEndAsync and then passes a
                        // BillingResult to mPurchaseFinishedListener, so failures go through the
                        // same handler as a finished purchase.
                        mHelper.flagStartAsync("launchPurchaseFlow");
                        if (itemType.equals("subs") && !mHelper.subscriptionsSupported) {
                            BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                            mHelper.flagEndAsync();
                            if (mPurchaseFinishedListener != null) {
                                mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
                            }
                            return;
                        }
                        if (mHelper.service != null) {
                            try {
                                new StringBuilder("Constructing buy intent for ").append(sku)
                                        .append(", item type: ").append(itemType);
                                Bundle buyIntentBundle = mHelper.service.getBuyIntent(3, mHelper.context.getPackageName(), sku, itemType, "");
                                int response = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
                                // Any non-zero response ends the flow and is reported with that
                                // same code.
                                if (response != 0) {
                                    new StringBuilder("Unable to buy item, Error response: ").append(BillingHelper.getResponseDesc(response));
                                    mHelper.flagEndAsync();
                                    BillingResult result = new BillingResult(response, "Unable to buy item");
                                    if (mPurchaseFinishedListener != null) {
                                        mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
                                    }
                                    return;
                                }
                                PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                new StringBuilder("Launching buy intent for ").append(sku)
                                        .append(". Request code: 10001");
                                // The request code, listener and item type are stored on the
                                // helper before the purchase screen starts, because the result
                                // comes back later through onActivityResult and
                                // handleActivityResult.
                                mHelper.requestCode = RC_REQUEST;
                                mHelper.purchaseListener = mPurchaseFinishedListener;
                                mHelper.purchasingItemType = itemType;
                                // The purchase screen is started from the host activity using
                                // RC_REQUEST as the request code.
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_REQUEST,
                                        new Intent(), 0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                                mHelper.flagEndAsync();
                                // A failure to send the intent, or a remote failure, becomes a
                                // BillingResult with its own code and message, which the listener
                                // shows through complain.
                                BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                                if (mPurchaseFinishedListener != null) {
                                    mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mHelper.flagEndAsync();
                                BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                                if (mPurchaseFinishedListener != null) {
                                    mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
                                }
                            }
                        }
                    } catch (BillingHelper.BillingException e) {
                        // A BillingException from the helper's checks is logged and shown as an
                        // error dialog instead of ending the app.
                        if (Crashlytics.getInstance() != null) {
                            Crashlytics.logException(e);
                            Crashlytics.log(Log.ERROR, appName
                                    + ": receivedBroadcast",
                                    "Error querying inventory. Another async operation in progress.");
                        }
                        complain("Error launching purchase flow. Another async operation in progress.");
                    }
                } else {
                    setUpBilling();
                }
            }
        }
    }

    // Payment Code
    private void setUpBilling(){
        // Reset first, so onClick treats billing as not ready until this new helper finishes
        // setup.
        isSetUpPayment = false;
        String base64EncodedPublicKey = getString(R.string.PaymentKey);
        mHelper = new BillingHelper(getActivity(), base64EncodedPublicKey);

        // Debug logging is on only when AppConstants.isTest is true.
        mHelper.enableDebugLogging((!AppConstants.isTest) ? false : true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                // On a failed setup isSetUpPayment stays false, so the next button press calls
                // setUpBilling again.
                if (!result.isSuccess()) {
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, appName,
                                "Problem setting up in-app billing: " + result);
                    }
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // Listen for updated purchases while this screen is alive.
                mBroadcastReceiver = new NetworkChangeReceiver(
                        PurchaseAppFragment.this);
                IntentFilter broadcastFilter = new IntentFilter(
                        "com.android.vending.billing.PURCHASES_UPDATED");
                // Registered on the activity, so onDestroy must unregister it from getActivity().
                getActivity().registerReceiver(mBroadcastReceiver, broadcastFilter);
                // Billing is set up; query the items we own.
                isSetUpPayment = true;
                queryInventory();
            }

        });
    }

    /**
     * Asks only about the ad-free item, whose details and purchase mGotInventoryListener reads. A
     * BillingException is logged and that query is dropped; the next press or broadcast can try
     * again.
     */
    private void queryInventory() {
        try {
            ArrayList<String> moreSkus = new ArrayList<>();
            moreSkus.add(getString(R.string.PURCHASE_ID_AD_FREE));
            mHelper.queryInventoryAsync(moreSkus, mGotInventoryListener);
        } catch (BillingHelper.BillingException e) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.log(Log.ERROR, appName,
                        "Error querying inventory. Another async operation in progress.");
            }
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has
        // changed
        try {
            // Passes null instead of the single-item list that queryInventory builds; the result
            // goes to the same inventory listener.
            mHelper.queryInventoryAsync(null, mGotInventoryListener);
        } catch (BillingHelper.BillingException e) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.logException(e);
                Crashlytics.log(Log.ERROR, appName
                        + ": receivedBroadcast",
                        "Error querying inventory. Another async operation in progress.");
            }
        }
    }

    /* Developer payload is not verified; every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Stores the purchased flag, hides the button and changes its text to the restore label. That
     * text is what makes onClick restore rather than buy if the button is shown again.
     */
    private void markAdFree() {
        SessionManager.getInstance().setPurchased(true);
        btnPurchase.setVisibility(View.GONE);
        btnPurchaseText.setText(R.string.btn_restore_payment);
        paymentStatus.setText(R.string.purchase_ad_free);
    }

    /**
     * Shows the message in a dialog with only an OK label. Nothing is shown once the fragment is
     * detached, and any error while showing it is printed and ignored.
     */
    void complain(String message) {
        try {
            ConfirmDialog dialog = ConfirmDialog.newInstance("Error", message, "OK", "");
            FragmentActivity fm = getActivity();
            if (fm != null)
                ConfirmDialog.showDialog(dialog, fm);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // The helper gets the result first; after onDestroy mHelper is null and the result
            // goes only to super.
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * We're being destroyed. It's important to dispose of the helper here!
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressBar();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed.
            if (mBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (mHelper != null) {
            // Setting mHelper to null after dispose makes late setup, purchase and inventory
            // callbacks return early.
            mHelper.dispose();
            mHelper = null;
        }
    }
}
