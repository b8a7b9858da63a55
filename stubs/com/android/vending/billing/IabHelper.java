/* Stand-in for the billing library and its store: products come from catalogue.json beside this file;
 * a SKU is owned only once bought through launchPurchaseFlow. */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

    private Context context;
    private OnIabPurchaseFinishedListener purchaseListener;
    private String pendingSku;
    private int pendingRequestCode;

    /**
     * This stub ignores the public key, while the real helper uses it to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String publicKey) {
        this.context = context;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        listener.onIabSetupFinished(new IabResult(connected ? 0 : 3, connected ? "Setup successful." : "Billing unavailable."));
    }

    /**
     * The listener is called synchronously on the calling thread here, whereas the real helper
     * runs the query on a background thread and posts the result.
     */
    public void queryInventoryAsync(boolean details, List<String> skus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        try (InputStream in = IabHelper.class.getResourceAsStream("catalogue.json")) {
            JSONObject catalogue = details ? new JSONObject(new String(in.readAllBytes(), "UTF-8")) : new JSONObject();
            for (String sku : skus) {
                inventory.details.putOpt(sku, catalogue.opt(sku));
                inventory.owned.put(sku, owned().getBoolean(sku, false));
            }
        } catch (Exception e) {
            listener.onQueryInventoryFinished(new IabResult(6, "Catalogue unreadable: " + e), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        pendingSku = sku;
        pendingRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = resultCode != Activity.RESULT_OK ? -1005 : data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        if (response == 0) {
            owned().edit().putBoolean(pendingSku, true).commit();
        }
        listener.onIabPurchaseFinished(new IabResult(response, response == 0 ? "Purchased." : "Purchase failed."), response == 0 ? new Purchase(pendingSku) : null);
        return true;
    }

    /**
     * This stub does nothing here, while the real dispose unbinds the billing service connection.
     */
    public void dispose() {
    }

    private SharedPreferences owned() {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }
}
