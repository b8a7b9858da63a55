/*
 * Holds the display fields of one in-app product and refreshes them for a given SKU from a billing
 * Inventory.
 */
package com.blogspot.bridano.util;

import com.android.vending.billing.Inventory;

import org.json.JSONObject;

public class InAppProduct {

    public String title = "";
    public String description = "";
    public String price = "";
    public boolean purchased = false;

    public void update(Inventory inventory, String sku) {
        JSONObject details = inventory.getSkuDetails(sku);
        if (details != null) {
            // Passing the current value as the fallback keeps the old text when the details lack a
            // key, and purchased is refreshed even when no details exist.
            title = details.optString("title", title);
            description = details.optString("description", description);
            price = details.optString("price", price);
        }
        purchased = inventory.hasPurchase(sku);
    }
}
