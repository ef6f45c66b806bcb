/*
 * Wraps the in-app billing service for one helper instance. startSetup connects and checks
 * support, and queryInventoryAsync and handleActivityResult may run only after it succeeds. One
 * async flag keeps inventory queries and purchase flows from overlapping: flagStartAsync sets it,
 * and the worker thread or handleActivityResult clears it. Setup and inventory listeners are
 * posted to the main thread and dropped once dispose has run. Failures on the helper's side use
 * codes -1001 and below, next to the store's own codes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): set-up, inventory queries and the
 * result of a purchase flow. Purchases whose signature does not verify against the app's public
 * key are not counted as owned.
 */
public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    private static final String TAG = "BillingHelper";

    /**
     * The application context, so the helper holds no activity.
     */
    public Context context;
    /**
     * Null before startSetup and after dispose; queryInventory checks it before use.
     */
    public IInAppBillingService service;
    /**
     * False when the in-app check fails; otherwise it holds the result of the separate
     * subscription check.
     */
    public boolean subscriptionsSupported;
    /**
     * Set by the caller before a purchase flow; handleActivityResult claims only results carrying
     * this code.
     */
    public int requestCode;
    public PurchaseFinishedListener purchaseListener;
    /**
     * The item type given to the Purchase built from a successful result.
     */
    public String purchasingItemType;

    private final String signatureBase64;
    /**
     * Bound to the main looper, so every posted result runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    /**
     * Volatile because the posted runnables and the inventory thread read it while dispose may run
     * on another thread.
     */
    private volatile boolean disposed;
    private boolean asyncInProgress;
    /**
     * Names the running operation for the error message; it is only changed inside the
     * synchronized flag methods.
     */
    private String asyncOperation = "";

    public interface SetupListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        default void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
        }
    }

    /** Another asynchronous billing operation is still running. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Connects to the billing service; the listener hears the outcome on the main thread. */
    public void startSetup(final SetupListener listener) {
        checkNotDisposed();
        // A second call throws. After dispose, checkNotDisposed above throws first.
        if (setupDone) throw new IllegalStateException("Billing helper is already set up.");
        logDebug("Starting in-app billing setup.");
        service = BillingService.connect(context);
        // The support check runs later in a posted runnable, so startSetup returns before the
        // listener hears anything.
        handler.post(() -> {
            // A dispose between posting and running drops the result, and the listener is never
            // called.
            if (disposed) return;
            BillingResult result;
            try {
                String packageName = context.getPackageName();
                int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    subscriptionsSupported = false;
                    result = new BillingResult(response, "Error checking for billing v3 support.");
                } else {
                    // Example: in-app supported but subscriptions not gives setupDone true and
                    // subscriptionsSupported false, and the result is still OK.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                }
            } catch (RemoteException e) {
                // -1001 is the remote-exception code in HELPER_DESC.
                result = new BillingResult(-1001, "RemoteException while setting up in-app billing.");
            }
            if (listener != null) listener.onIabSetupFinished(result);
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        // After this, every method that calls checkNotDisposed throws, and pending posts deliver
        // nothing.
        setupDone = false;
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized so that two threads cannot both see the flag clear and both start.
     */
    public synchronized void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Queries the user's purchases and the details of the owned items plus moreSkus on a
     * background thread; the listener hears the result on the main thread.
     */
    public void queryInventoryAsync(final List<String> moreSkus, final InventoryListener listener) throws BillingException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Set before the thread starts, so an overlapping call fails at once with
        // BillingException.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = null;
            try {
                inventory = queryInventory(moreSkus);
            } catch (ResultException e) {
                result = e.getResult();
            }
            // Cleared before posting, so the listener may start the next operation from its
            // callback.
            flagEndAsync();
            final BillingResult finalResult = result;
            final Inventory finalInventory = inventory;
            handler.post(() -> {
                if (!disposed && listener != null) listener.onQueryInventoryFinished(finalResult, finalInventory);
            });
        }, "billing-inventory").start();
    }

    Inventory queryInventory(List<String> moreSkus) throws ResultException {
        // The field is read once, so a dispose that nulls it during the query cannot make the
        // later calls fail on null.
        IInAppBillingService billingService = service;
        if (billingService == null) throw new ResultException(-1001, "Billing service is not connected.");
        Inventory inventory = new Inventory();
        try {
            // Owned items are read first, so their SKUs are included in the details query.
            int response = queryPurchases(billingService, inventory);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new ResultException(response, "Error refreshing inventory (querying owned items).");
            }
            response = querySkuDetails(billingService, inventory, moreSkus);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new ResultException(response, "Error refreshing inventory (querying prices of items).");
            }
        } catch (RemoteException e) {
            throw new ResultException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new ResultException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    private int queryPurchases(IInAppBillingService billingService, Inventory inventory) throws RemoteException, JSONException {
        // The owned-item query asks only about in-app items.
        Bundle owned = billingService.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = getResponseCodeFromBundle(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Either list missing is a bad response, code -1002.
        if (dataList == null || signatureList == null) return -1002;
        for (int i = 0; i < dataList.size(); i++) {
            String data = dataList.get(i);
            // Data and signatures are paired by index.
            String signature = signatureList.get(i);
            if (verifyPurchase(signatureBase64, data, signature)) {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data, signature));
            } else {
                // A purchase whose signature fails is logged and left out of the inventory.
                Log.w(TAG, "Purchase signature verification FAILED: " + data);
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService billingService, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        // Example: owned ["a"] with moreSkus ["a","b"] queries ["a","b"], each SKU once.
        ArrayList<String> skus = new ArrayList<>(inventory.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // No SKUs means no service call, and the result is OK with no details.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = billingService.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
        if (!details.containsKey("DETAILS_LIST")) {
            int response = getResponseCodeFromBundle(details);
            // With no details list, a non-OK store code is returned; when the code says OK anyway,
            // the answer counts as bad (-1002).
            return response != BILLING_RESPONSE_RESULT_OK ? response : -1002;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Hands the result of the purchase flow started with requestCode to purchaseListener.
     * Returns false for results of other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are refused before the disposal and set-up checks, so a host
        // can pass every activity result through here.
        if (requestCode != this.requestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The async flag is released first, so it is freed whatever the outcome below.
        flagEndAsync();
        if (data == null) {
            deliverPurchase(new BillingResult(-1002, "Null data in billing activity result."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as OK.
        int response = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Only an OK activity result together with an OK store code counts as a purchase.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                deliverPurchase(new BillingResult(-1008, "Store returned null purchase data or signature."), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsed before verifying, so a failed signature check can still report the SKU
                // and the purchase.
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                deliverPurchase(new BillingResult(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(signatureBase64, purchaseData, signature)) {
                deliverPurchase(new BillingResult(-1003, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            deliverPurchase(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            deliverPurchase(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            deliverPurchase(new BillingResult(-1005, "User canceled."), null);
        } else {
            deliverPurchase(new BillingResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    private void deliverPurchase(BillingResult result, Purchase purchase) {
        if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, purchase);
    }

    /** True when the signature is the store's signature of the data under the app's public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument fails without trying to verify.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed", e);
            return false;
        }
    }

    public static int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // A missing code, or a null bundle, counts as OK.
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        // A Long code is narrowed to int; any other type throws.
        if (code instanceof Long) return (int) ((Long) code).longValue();
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    /**
     * Entry n describes store code n.
     */
    private static final String[] RESPONSE_DESC = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    /**
     * The entry for helper code c is at index -1000 - c; example: -1003 maps to index 3.
     */
    private static final String[] HELPER_DESC = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

    public static String getResponseDesc(int code) {
        if (code <= -1000) {
            int index = -1000 - code;
            // Example: -1003 gives "-1003:Purchase signature verification failed", and -1011 gives
            // index 11, past the 11 entries, so "-1011:Unknown billing helper error".
            return index < HELPER_DESC.length ? HELPER_DESC[index] : code + ":Unknown billing helper error";
        }
        // Example: 7 gives "7:Item Already Owned", while -5 and 9 give "-5:Unknown" and
        // "9:Unknown".
        return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : code + ":Unknown";
    }

    private void logDebug(String message) {
        // Only logs when enableDebugLogging(true) was called.
        if (debugLog) Log.d(TAG, message);
    }
}
