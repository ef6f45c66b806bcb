/*
 * Parses one store product JSON string, keeping the item type, the raw JSON for toString, and the
 * productId and price fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the store sells, with its displayed price.
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String price;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        // optString gives an empty string for a missing key, so only malformed JSON makes the
        // constructor throw.
        sku = o.optString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
