/* Stand-in for the in-app billing library: what IabHelper found of the SKUs asked for. */
package com.android.vending.billing;

import org.json.JSONObject;

public class Inventory {

    final JSONObject details = new JSONObject();
    final JSONObject owned = new JSONObject();

    // owned
    public boolean b(String sku) {
        return owned.optBoolean(sku);
    }

    // product details (title, description, price) or null
    public JSONObject a(String sku) {
        return details.optJSONObject(sku);
    }
}
