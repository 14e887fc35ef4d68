package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing library's ProductDetails: a product's id and type and, for a
 * subscription, its offers.
 */
public class f_2 {

    private final String productId;
    private final String productType;
    private final List<a> subscriptionOfferDetails;

    f_2(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // A subscription has one base offer; in-app products have none (null, as in the library).
        this.subscriptionOfferDetails = "subs".equals(productType)
                ? Collections.singletonList(new a(productId + ":base-offer"))
                : null;
    }

    /** getProductId() */
    public String d() {
        return productId;
    }

    /** getSubscriptionOfferDetails(): null for in-app products. */
    public List<a> e() {
        return subscriptionOfferDetails;
    }

    /** A subscription offer. */
    public static class a {
        private final String offerToken;

        a(String offerToken) {
            this.offerToken = offerToken;
        }

        /** getOfferToken() */
        public String a() {
            return offerToken;
        }
    }
}
