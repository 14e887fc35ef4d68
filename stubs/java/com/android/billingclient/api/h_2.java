package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing library's QueryProductDetailsResult: the details found for a
 * product query.
 */
public class h_2 {

    private final List<f_2> productDetailsList;

    h_2(List<f_2> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    /** getProductDetailsList() */
    public List<f_2> a() {
        return productDetailsList;
    }
}
