/*
 * Stand-in for the Play Store's in-app billing service (replaces binding to
 * com.android.vending.billing.InAppBillingService). It owns no products and no purchases: the
 * user is unpaid and every buy flow is cancelled. Only a test's own call (addProduct,
 * setPurchased) gives it a priced product or an owned purchase; reset clears them. It holds no
 * store signing key, so the purchases it reports carry no signature and the app's check refuses them.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingService implements IInAppBillingService {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final BillingService INSTANCE = new BillingService();

    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    private BillingService() {
    }

    /** The service the app's billing helper talks to. */
    public static IInAppBillingService connect(Context context) {
        return INSTANCE;
    }

    /** Test hook: the store sells sku at price. */
    public static void addProduct(String sku, String price) {
        synchronized (INSTANCE) {
            INSTANCE.prices.put(sku, price);
        }
    }

    /** Test hook: the user owns sku (an unsigned purchase: the stand-in has no store key). */
    public static void setPurchased(String packageName, String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + System.currentTimeMillis());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", "");
            json.put("purchaseToken", "token." + sku);
            String data = json.toString();
            synchronized (INSTANCE) {
                INSTANCE.owned.put(sku, new String[]{data, ""});
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: back to no products and no purchases. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.prices.clear();
            INSTANCE.owned.clear();
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                if (!prices.containsKey(sku)) continue;
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", type);
                    json.put("price", prices.get(sku));
                    json.put("title", sku);
                    json.put("description", sku);
                    details.add(json.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
