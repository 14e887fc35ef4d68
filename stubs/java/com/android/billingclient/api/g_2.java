/*
 * Builders collect the products to look up; Play Billing rejects a product lacking id or type and
 * lists mixing types, while these stubs accept anything, nulls included.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing library's QueryProductDetailsParams: the products to look up.
 */
public class g_2 {

    private final List<b_2> productList;

    private g_2(List<b_2> productList) {
        this.productList = productList;
    }

    List<b_2> productList() {
        return productList;
    }

    /** newBuilder() */
    public static a a() {
        return new a();
    }

    public static class a {
        private List<b_2> productList = new ArrayList<>();

        /** setProductList() */
        public a b(List<b_2> productList) {
            this.productList = new ArrayList<>(productList);
            return this;
        }

        /** build() */
        public g_2 a() {
            return new g_2(productList);
        }
    }

    /** Product: a product id with its type ("inapp" or "subs"). */
    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        /** newBuilder() */
        public static a a() {
            return new a();
        }

        public static class a {
            private String productId;
            private String productType;

            /** setProductId() */
            public a b(String productId) {
                this.productId = productId;
                return this;
            }

            /** setProductType() */
            public a c(String productType) {
                this.productType = productType;
                return this;
            }

            /** build() */
            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
