/*
 * Binds each ProductListItem in the adapter to one row of the iab_list_item layout by filling its
 * title, description and price text views and its purchased check box. A recycled row view is
 * reused rather than inflated again.
 */
package com.blogspot.bridano.fakecallerid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blogspot.bridano.util.ProductListItem;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<ProductListItem> {

    public ProductAdapter(Context context, ArrayList<ProductListItem> items) {
        // ArrayAdapter would inflate this layout by default, and getView below inflates the same
        // layout itself.
        super(context, R.layout.iab_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView is valid because every row comes from iab_list_item, so the four
        // findViewById lookups below find their views in a recycled row too.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.iab_list_item, parent, false);
        ProductListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.iab_item_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.iab_item_description)).setText(item.description);
        ((TextView) row.findViewById(R.id.iab_item_price)).setText(item.price);
        ((CheckBox) row.findViewById(R.id.iab_item_purchased)).setChecked(item.purchased);
        return row;
    }
}
