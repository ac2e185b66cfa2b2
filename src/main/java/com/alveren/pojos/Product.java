package com.alveren.pojos;

import com.alveren.midp.Alveren;

import unnamed.ProductDetails;

/** A product of the store: a book, a section of a book or a comic issue. */
public class Product {
    /** The product id; -1 on a book. */
    public int id;

    public String title;

    public String author;

    /** The price; 0 = free. */
    public double price;

    public ProductDetails details;

    public String getPriceText() {
        // Whole prices print without decimals: 25.0 gives "25", 25.5 gives "25.5".
        return price == (int) price ? String.valueOf((int) price) : String.valueOf(price);
    }

    public String getCoverUrl() {
        // The cover address is COVER_URL followed directly by the id.
        return Alveren.COVER_URL + id;
    }

    public String getAuthor() {
        return author;
    }
}
