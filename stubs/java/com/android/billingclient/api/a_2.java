package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import f.b_2;
import f.j_2;
import f.k_2;
import f.l_2;
import f.m_2;

/**
 * Stand-in for the Play Billing library's BillingClient. It connects at once (code 0), knows every
 * product it is asked about, and every purchase flow ends unpaid: the user cancels (code 1), told
 * to the purchases-updated listener. It holds the in-app purchases of the account, none unless a
 * test adds one with addPurchase; acknowledging and consuming work on those. As in the library,
 * every callback comes later on the main thread.
 */
public class a_2 {

    private final l_2 purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> heldPurchases = new ArrayList<>();
    private boolean ready;

    private a_2(l_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** newBuilder(context) */
    public static a g(Context context) {
        return new a();
    }

    public static class a {
        private l_2 listener;

        /** setListener() */
        public a c(l_2 listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases() */
        public a b(e_2 pendingPurchasesParams) {
            return this;
        }

        /** build() */
        public a_2 a() {
            // Builds without checks; the library's build() throws when no purchases listener is
            // set or pending purchases were not enabled.
            return new a_2(listener);
        }
    }

    /** startConnection() */
    public void j(final f.d listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new d(d.OK));
            }
        });
    }

    /** isReady() */
    public boolean e() {
        return ready;
    }

    /** endConnection() */
    public void c() {
        ready = false;
    }

    /** isFeatureSupported(): every feature is. */
    public d d(String feature) {
        return new d(d.OK);
    }

    /** launchBillingFlow(): the flow opens, and the user cancels it without paying. */
    public d f(Activity activity, c params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new d(d.USER_CANCELED), null);
            }
        });
        return new d(d.OK);
    }

    /** queryProductDetailsAsync(): details for each product asked about. */
    public void h(g_2 params, final j_2 listener) {
        // Answers even before startConnection or after endConnection, as do the other calls here;
        // the library then gives SERVICE_DISCONNECTED.
        final List<f_2> details = new ArrayList<>();
        for (g_2.b_2 product : params.productList()) {
            details.add(new f_2(product.productId, product.productType));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new d(d.OK), new h_2(details));
            }
        });
    }

    /** queryPurchasesAsync(): the held purchases are in-app products; there are no subscriptions. */
    public void i(m_2 params, final k_2 listener) {
        final List<Purchase> purchases = "inapp".equals(params.a())
                ? new ArrayList<>(heldPurchases)
                : new ArrayList<Purchase>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new d(d.OK), purchases);
            }
        });
    }

    /** acknowledgePurchase(): works for a held purchase, else the item is not owned. */
    public void a(f.a_2 params, final b_2 listener) {
        final int code = findHeld(params.a()) != null ? d.OK : d.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new d(code));
            }
        });
    }

    /** consumeAsync(): a held purchase is consumed (no longer held), else the item is not owned. */
    public void b(f.e_2 params, final f.f_2 listener) {
        final String token = params.a();
        Purchase held = findHeld(token);
        final int code = held != null && heldPurchases.remove(held) ? d.OK : d.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new d(code), token);
            }
        });
    }

    /**
     * For tests: a purchase arrives for the account from outside the app's flow. It is held from
     * now on and, as the library does with such purchases, told to the purchases-updated listener.
     */
    public void addPurchase(final Purchase purchase) {
        heldPurchases.add(purchase);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new d(d.OK), Collections.singletonList(purchase));
            }
        });
    }

    private Purchase findHeld(String purchaseToken) {
        for (Purchase purchase : heldPurchases) {
            if (purchase.c().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
