/*
 * Lists the app's in-app products and buys them through the in-app billing library. onCreate
 * starts the billing helper. When setup succeeds, it queries the inventory for three SKUs. The
 * query result refreshes the product objects, rewrites the three purchase flags in the default
 * shared preferences, fills the list and hides the spinner. A tap on the list calls purchase,
 * which launches the purchase flow. Its result comes back through onActivityResult into the
 * helper, which calls the purchase listener to set the matching flag. onDestroy releases the
 * helper.
 */
package com.blogspot.bridano.fakecallerid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.blogspot.bridano.util.InAppProduct;
import com.blogspot.bridano.util.ProductListItem;
import com.blogspot.bridano.util.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class IabActivity extends ActionBarActivity {

    /* In-App-Billing */
    private String removeAdsSku = "remove_ads";
    private String customRingtoneSku = "custom_ringtone";
    private String audioCallSku = "audio_call";
    /**
     * Each product is filled by update from the queried inventory; its purchased flag is one of
     * the two checks in purchase.
     */
    private InAppProduct removeAdsProduct = new InAppProduct();
    private InAppProduct customRingtoneProduct = new InAppProduct();
    private InAppProduct audioCallProduct = new InAppProduct();
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    private IabHelper.QueryInventoryFinishedListener queryInventoryListener;
    private IabHelper billingHelper;
    // Purchase state is cached in the preferences
    private SharedPreferences preferences;
    /**
     * Set to true only once billing setup succeeds; until then purchase shows a toast instead of
     * starting a flow.
     */
    private boolean hasInternet = false;

    /* GUI */
    private ArrayList<ProductListItem> productItems = new ArrayList<>();
    private ListView listView;
    private ImageView loadingIcon;
    private RotateAnimation loadingAnimation;

    /**
     * Called from the inventory listener after the products are updated, so the rows show the
     * fetched title, description and price.
     */
    private void setUpListView() {
        final ProductAdapter adapter = new ProductAdapter(this, buildProductItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row starts a purchase, for removing ads; taps on any other
                // position do nothing.
                switch (position) {
                    case 0: purchase(removeAdsSku); break;
                    default: break;
                }

            }
        });
    }

    /**
     * A flow starts only when neither the in-memory product nor the cached preference marks the
     * SKU as bought. Any other SKU, or one already bought, ends in the "already purchased" toast.
     */
    private void purchase(String sku) {
        if (!hasInternet) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        } else if (sku == removeAdsSku && !removeAdsProduct.purchased && !preferences.getBoolean("pref_key_iab_remove_ads", false)) {
            // The same request code 10001 is used for every SKU; onActivityResult hands the result
            // to the helper, which matches it.
            billingHelper.launchPurchaseFlow(this, removeAdsSku, 10001, purchaseFinishedListener, null);
        } else if (sku == customRingtoneSku && !customRingtoneProduct.purchased && !preferences.getBoolean("pref_key_iab_custom_ringtone", false)) {
            billingHelper.launchPurchaseFlow(this, customRingtoneSku, 10001, purchaseFinishedListener, null);
        } else if (sku == audioCallSku && !audioCallProduct.purchased && !preferences.getBoolean("pref_key_iab_audio_call", false)) {
            billingHelper.launchPurchaseFlow(this, audioCallSku, 10001, purchaseFinishedListener, null);
        } else {
            Toast.makeText(this, "You have already purchased this.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setLoading(boolean state) {
        if (state) {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
        } else {
            // Clearing the animation stops the rotation before the icon is hidden.
            loadingIcon.setAnimation(null);
            loadingIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds just the remove-ads row and returns the field's list itself, not a new one.
     */
    private ArrayList<ProductListItem> buildProductItems() {
        productItems.add(new ProductListItem(removeAdsProduct.title, removeAdsProduct.description, removeAdsProduct.price, removeAdsProduct.purchased));
        return productItems;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // handleActivityResult returns true when the result belongs to the helper's purchase flow;
        // anything else goes to the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iab_list_screen);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Rotates from 0 to 350 degrees about the icon's centre, taking 1500 ms per turn at
        // constant speed and repeating indefinitely.
        loadingAnimation = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1500);
        loadingAnimation.setRepeatCount(Animation.INFINITE);

        listView = (ListView) findViewById(R.id.iab_listview);
        loadingIcon = (ImageView) findViewById(R.id.iab_loading_icon);

        // The spinner stays visible until setup fails, the query fails, or the list is built.
        setLoading(true);

        billingHelper = new IabHelper(this,
                StringDecoder.decode("", 12));

        // Runs when a purchase flow finishes. A success stores the bought flag so later calls to
        // purchase refuse the same SKU.
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d("", "Purchase listener triggered");
                if (result.isFailure()) {
                    Log.d("", "Error purchasing: " + result);
                    // Code 7 gets an "already owned" toast, while -1005 and 1 are skipped
                    // silently. Every other failure code shows a generic error.
                    switch (result.getResponse()) {
                        case -1005:
                        case 1:
                            // these response codes are ignored without a message
                            break;
                        case 7:
                            Toast.makeText(IabActivity.this, "Error: Item already owned.", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(IabActivity.this, "An unknown error has occured.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (purchase.getSku().equals(removeAdsSku)) {
                        // commit writes the preference synchronously before the listener returns.
                        preferences.edit().putBoolean("pref_key_iab_remove_ads", true).commit();
                    } else if (purchase.getSku().equals(customRingtoneSku)) {
                        preferences.edit().putBoolean("pref_key_iab_custom_ringtone", true).commit();
                    } else if (purchase.getSku().equals(audioCallSku)) {
                        preferences.edit().putBoolean("pref_key_iab_audio_call", true).commit();
                    } else {
                        // A success for a SKU outside the three known ones changes no preference
                        // and is only logged.
                        Log.d("", "mPurchaseFinishedListener : unexpected behaviour: sku is " + purchase.getSku());
                    }
                }
            }
        };

        // On failure, only the spinner is hidden and a toast shown; the list is never filled.
        queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Log.d("", "query failed");
                    setLoading(false);
                    Toast.makeText(IabActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("", "query done");
                    removeAdsProduct.update(inventory, removeAdsSku);
                    customRingtoneProduct.update(inventory, customRingtoneSku);
                    audioCallProduct.update(inventory, audioCallSku);

                    // Each flag is written both ways, so the cache always matches the inventory: a
                    // SKU missing from it resets its flag to false.
                    if (inventory.hasPurchase(removeAdsSku)) {
                        preferences.edit().putBoolean("pref_key_iab_remove_ads", true).commit();
                    } else {
                        preferences.edit().putBoolean("pref_key_iab_remove_ads", false).commit();
                    }
                    if (inventory.hasPurchase(customRingtoneSku)) {
                        preferences.edit().putBoolean("pref_key_iab_custom_ringtone", true).commit();
                    } else {
                        preferences.edit().putBoolean("pref_key_iab_custom_ringtone", false).commit();
                    }
                    if (inventory.hasPurchase(audioCallSku)) {
                        preferences.edit().putBoolean("pref_key_iab_audio_call", true).commit();
                    } else {
                        preferences.edit().putBoolean("pref_key_iab_audio_call", false).commit();
                    }
                    // The list is built only here, after the products hold the queried data; on a
                    // failed query it stays empty.
                    setUpListView();
                    setLoading(false);
                }
            }
        };

        // Setup runs asynchronously; the inventory query is chained inside its callback, so it
        // never runs before the helper is ready.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("", "Problem setting up In-app Billing: " + result);
                    setLoading(false);
                    Toast.makeText(IabActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    return;
                } else
                    Log.d("", "all fine: " + result);

                // Only a successful setup reaches this point, which is what enables purchase.
                hasInternet = true;

                List<String> skus = new ArrayList<>();
                skus.add(removeAdsSku);
                skus.add(customRingtoneSku);
                skus.add(audioCallSku);

                // Passing true asks for product details as well as purchases, which gives the
                // products their titles and prices.
                billingHelper.queryInventoryAsync(true, skus, queryInventoryListener);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where the field is already null; any exception from dispose is
        // swallowed, so destruction still completes.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                // exceptions while releasing the billing helper are ignored
            }
        }
        // The field is cleared even if dispose threw, so nothing uses the released helper
        // afterwards.
        billingHelper = null;
    }
}
