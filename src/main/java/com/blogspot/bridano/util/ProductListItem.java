/*
 * Holds a fixed title, description, price and purchased flag for one product, which ProductAdapter
 * reads to fill a list row.
 */
package com.blogspot.bridano.util;

public class ProductListItem {

    public final String title;
    public final String description;
    public final String price;
    public final boolean purchased;

    public ProductListItem(String title, String description, String price, boolean purchased) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.purchased = purchased;
    }
}
