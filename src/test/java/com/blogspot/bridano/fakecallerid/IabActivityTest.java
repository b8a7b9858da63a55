/*
 * These Robolectric tests drive IabActivity through its store screen: the list it builds, the
 * no-connection path, a successful purchase and failed ones. The helpers fetch the first list row
 * from the adapter and can click it so that the activity starts the purchase intent. They then
 * feed a chosen result back through the shadow activity into onActivityResult. Ownership is
 * checked in the application's default SharedPreferences, where the activity records which
 * features were bought.
 */
package com.blogspot.bridano.fakecallerid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

    /**
     * Robolectric gives each test a fresh application, so each test starts with empty preferences.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    // the "Remove ads" row
    private static View row(Activity activity, boolean tap) {
        ListView list = activity.findViewById(R.id.iab_listview);
        // With a null convertView the adapter inflates a fresh row, so the row shows the values
        // bound for position 0 even when the list is not laid out.
        View row = list.getAdapter().getView(0, null, list);
        if (tap) {
            // performItemClick calls the list's item-click listener as a real tap would, here for
            // the first product.
            list.performItemClick(row, 0, 0);
        }
        return row;
    }

    // taps the row and answers the store
    private static IntentForResult buy(Activity activity, int resultCode, Intent answer) {
        row(activity, true);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult looks up the request code that belongs to this intent and calls the
        // activity's onActivityResult with the given result code and data.
        shadowOf(activity).receiveResult(started.intent, resultCode, answer);
        return started;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithRemoveAdsRowFromTheCatalogue() {
        IabActivity activity = Robolectric.setupActivity(IabActivity.class);

        // A hidden loading icon means that setup and the inventory query have finished, and the
        // billing helper calls both listeners before returning.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iab_loading_icon).getVisibility());
        assertEquals(1, ((ListView) activity.findViewById(R.id.iab_listview)).getCount());
        View row = row(activity, false);
        // The title, description and price come from the catalogue that the billing helper reads.
        assertEquals("Remove ads", text(row, R.id.iab_item_title));
        assertEquals("Hides the ads.", text(row, R.id.iab_item_description));
        assertEquals("$0.99", text(row, R.id.iab_item_price));
        assertFalse(((CheckBox) row.findViewById(R.id.iab_item_purchased)).isChecked());
        // The default of true makes each assertion fail when the key is missing, so the test
        // proves that the activity wrote false for every feature.
        assertFalse(preferences.getBoolean("pref_key_iab_remove_ads", true));
        assertFalse(preferences.getBoolean("pref_key_iab_custom_ringtone", true));
        assertFalse(preferences.getBoolean("pref_key_iab_audio_call", true));
    }

    @Test
    public void withoutConnectionSaysSoAndShowsNoList() {
        // With no active network, IabHelper.startSetup reports response 3 instead of success.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IabActivity activity = Robolectric.setupActivity(IabActivity.class);

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iab_loading_icon).getVisibility());
        // A null adapter shows that the list was never filled.
        assertNull(((ListView) activity.findViewById(R.id.iab_listview)).getAdapter());
    }

    @Test
    public void buyingRemoveAdsIsKeptAndNotSoldTwice() {
        IabActivity activity = Robolectric.setupActivity(IabActivity.class);
        // the one place where the stand-in is set to paid
        IntentForResult started = buy(activity, Activity.RESULT_OK, new Intent());

        // The helper passes the request code given to launchPurchaseFlow unchanged to
        // startActivityForResult.
        assertEquals(10001, started.requestCode);
        assertEquals("remove_ads", started.intent.getStringExtra("ITEM_ID"));
        // The default of false here means only a written true passes.
        assertTrue(preferences.getBoolean("pref_key_iab_remove_ads", false));

        // A second tap on the owned row must not start another purchase flow; the toast is shown
        // instead.
        row(activity, true);
        assertEquals("You have already purchased this.", ShadowToast.getTextOfLatestToast());
        // A new activity queries the inventory again, and the SKU counts as owned because the
        // helper saved the purchase in SharedPreferences.
        View reopened = row(Robolectric.setupActivity(IabActivity.class), false);
        assertTrue(((CheckBox) reopened.findViewById(R.id.iab_item_purchased)).isChecked());
    }

    @Test
    public void failedPurchasesTellWhyAndBuyNothing() {
        IabActivity activity = Robolectric.setupActivity(IabActivity.class);

        // With RESULT_OK and RESPONSE_CODE 7 the listener gets a failed result with response 7,
        // which the activity reports as already owned.
        buy(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        assertEquals("Error: Item already owned.", ShadowToast.getTextOfLatestToast());
        // The reset lets the next assertion see whether a cancelled purchase shows any toast.
        ShadowToast.reset();
        // The helper turns RESULT_CANCELED into response -1005, and for it no toast appears.
        buy(activity, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        // Response 6 gets the generic message.
        buy(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("An unknown error has occured.", ShadowToast.getTextOfLatestToast());
        // None of the three results had response 0, so ownership was never recorded and remove-ads
        // stays off.
        assertFalse(preferences.getBoolean("pref_key_iab_remove_ads", false));
    }
}
