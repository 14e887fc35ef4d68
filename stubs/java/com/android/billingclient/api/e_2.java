package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library's PendingPurchasesParams, given to the client builder.
 * Pending purchases never occur here, so it carries nothing.
 */
public class e_2 {

    /** newBuilder() */
    public static a c() {
        return new a();
    }

    public static class a {
        /** enableOneTimeProducts() */
        public a b() {
            return this;
        }

        /** build() */
        public e_2 a() {
            return new e_2();
        }
    }
}
