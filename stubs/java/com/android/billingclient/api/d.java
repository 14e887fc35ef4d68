package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library's BillingResult: the response code of a billing call
 * (0 OK, 1 user cancelled, 8 item not owned).
 */
public class d {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private final int responseCode;

    d(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code. */
    public int c() {
        return responseCode;
    }
}
