/*
 * Builders gather a purchase flow's products; unlike Play Billing, whose build() rejects an empty
 * product list or missing product details, these stubs build whatever they are given.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing library's BillingFlowParams: the products a purchase flow is for.
 */
public class c {

    private final List<b_2> productDetailsParamsList;

    private c(List<b_2> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    /** newBuilder() */
    public static a b() {
        return new a();
    }

    public static class a {
        private List<b_2> productDetailsParamsList = new ArrayList<>();

        /** setProductDetailsParamsList() */
        public a b(List<b_2> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        /** build() */
        public c a() {
            return new c(productDetailsParamsList);
        }
    }

    /** ProductDetailsParams: one product of the flow, with the offer token for a subscription. */
    public static class b_2 {
        private final f_2 productDetails;
        private final String offerToken;

        private b_2(f_2 productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        /** newBuilder() */
        public static a b() {
            return new a();
        }

        public static class a {
            private f_2 productDetails;
            private String offerToken;

            /** setProductDetails() */
            public a c(f_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** setOfferToken() */
            public a b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /** build() */
            public b_2 a() {
                return new b_2(productDetails, offerToken);
            }
        }
    }
}
