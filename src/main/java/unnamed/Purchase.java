/*
 * Keeps one store purchase record: its item type, the raw JSON and signature as delivered, and the
 * product id read from that JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it (its JSON and signature).
 */
public class Purchase {

    String itemType;
    String sku;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        // The constructor throws JSONException when the text is not a JSON object. A missing
        // productId gives an empty sku rather than an error.
        this.sku = new JSONObject(originalJson).optString("productId");
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        // Shows the item type and the raw JSON, but not the signature.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
