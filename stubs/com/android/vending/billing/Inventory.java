/* Stand-in for the in-app billing library: what IabHelper found of the SKUs asked for. */
package com.android.vending.billing;

import org.json.JSONObject;

public class Inventory {

    final JSONObject details = new JSONObject();
    final JSONObject owned = new JSONObject();

    public boolean hasPurchase(String sku) {
        return owned.optBoolean(sku);
    }

    public JSONObject getSkuDetails(String sku) {
        return details.optJSONObject(sku);
    }
}
