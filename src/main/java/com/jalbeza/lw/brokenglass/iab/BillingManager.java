/*
 * Wraps the in-app billing client for one Activity: it connects on construction, tells the
 * listener when setup finishes, queries owned purchases, launches purchase flows, and acknowledges
 * or consumes purchases. Client requests go through executeServiceRequest, which runs them at once
 * when connected or reconnects first. Purchases from updates that pass the signature check are
 * appended to mPurchases, a successful query replaces its contents and a successful consume
 * removes matches. The acknowledge and consume callbacks built by setupConsumeListener share the
 * consume flag and tempPurchase; stop clears the consume callback and the updates listener, and
 * resume rebuilds only the callbacks.
 */
package com.jalbeza.lw.brokenglass.iab;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.google.common.collect.ImmutableList;

import f.b_2;
import f.f_2;
import f.j_2;
import f.k_2;
import f.l_2;
import f.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements l_2, whose onPurchasesUpdated is overridden below; the constructor hands this
 * instance to the client builder.
 */
public class BillingManager implements l_2 {
    // Default value of mBillingClientResponseCode until BillingManager was not yeat initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "BillingManager";

    /** A reference to BillingClient **/
    private  a_2 mBillingClient;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    private BillingUpdatesListener mBillingUpdatesListener;

    private Activity mActivity;

    private f_2 onConsumeListener;

    private b_2 acknowledgePurchaseResponseListener;

    /**
     * Set true only by a setup result of 0; cleared on disconnect, by destroy and by
     * querySkuDetailsAsync when the client is null. executeServiceRequest reads it to decide
     * whether to reconnect.
     */
    private boolean mIsServiceConnected;
    /**
     * Updated on every setup callback, whether the code is 0 or not.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED ;
    /**
     * consume and tempPurchase carry a pending consume from acknowledgePurchaseAndConsume to the
     * acknowledge callback; acknowledgePurchase and consumeAsync reset consume to false, so the
     * latest request decides.
     */
    private boolean consume = false;
    private Purchase tempPurchase;
    /**
     * Keyed by SKU id; this class only reads it, and a missing id makes initiatePurchaseFlow
     * return without launching anything.
     */
    private Map<String, com.android.billingclient.api.f_2> skuDetailsMap = new HashMap<>();
    private String mBase64EncodedPublicKey;

    /**
     * Final and mutated in place; the callbacks, checkPurchase and consumeAllPurchasesDebug all
     * work on this one list.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    private Set<String> mTokensToBeConsumed;

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(d resultCode);
    }

    /**
     * Handles all the interactions with Play Store (via Billing library), maintains connection to
     * it through BillingClient and caches temporary states/data if needed
     */
    public BillingManager(Activity activity, String base64EncodedPublicKey, final BillingUpdatesListener updatesListener) {

        Log.d(TAG, "Creating Billing client.");

        mBase64EncodedPublicKey = base64EncodedPublicKey;
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Must be assigned before startServiceConnection, which calls mBillingClient directly.
        mBillingClient = a_2.g(mActivity)
                .c(this)
                .b(e_2.c().b().a())
                .a();

        // Builds the callbacks before connecting, so acknowledge and consume requests made right
        // after construction pass their null checks.
        setupConsumeListener();

        Log.d(TAG, "Starting setup.");
        // This runnable runs only after a setup code of 0; with a null listener neither the setup
        // notice nor the purchase query happens.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    queryPurchases();
                }
            }
        });
    }

    /**
     * When disconnected, the request runs only if the new setup returns 0; a setup with any other
     * code never runs it.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(d result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.c() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.c()
                    + ") was bad - quitting");
            return;
        }

        // Reached only with a live client and a code of 0.
        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // Replaces rather than merges, so purchases appended earlier by handlePurchase stay only
        // if this query returns them again.
        mPurchases.addAll(purchases);
        // Passes the literal 0, since only results with code 0 get this far.
        mBillingUpdatesListener.onQueryInventoryCompleted(0,purchases );
    }

    @Override
    public void onPurchasesUpdated(d billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
        // With code 0 each purchase is checked and appended before the listener hears of it, and
        // the listener still receives the full list, including purchases handlePurchase rejected;
        // with any other code nothing is stored and the listener gets the raw list and code.
        int responseCode = billingResult.c();
        if (responseCode == 0) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            if(mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases, responseCode);
                Log.d(TAG, "onPurchasesUpdated, billing ok");
            }
        } else {
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases, responseCode);
                Log.d(TAG, "onPurchasesUpdated result: " + responseCode);
            }
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType) {

        // Delegates with null as the old SKU list.
        initiatePurchaseFlow(activity, skuId, null, billingType);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    private void initiatePurchaseFlow(final Activity activity, final String skuId, final ArrayList<String> oldSkus, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Sku: " + skuId);
                com.android.billingclient.api.f_2  skuDetails = skuDetailsMap.get(skuId);
                // A SKU not in skuDetailsMap ends the request here with no callback to any
                // listener.
                if (skuDetails == null) return;
                ImmutableList<c.b_2>  productList;

                // Only the exact string "inapp" builds a plain product entry; any other type uses
                // the first element of skuDetails.e() as the offer token, so that list must not be
                // empty. A null billingType throws NullPointerException here.
                if(billingType.equals("inapp")){
                    productList = ImmutableList.of(c.b_2.b().c(skuDetails).a());
                }else {
                    String offerToken = skuDetails.e().get(0).a();
                    productList = ImmutableList.of(
                            c.b_2.b()
                                    .c(skuDetails)
                                    .b(offerToken)
                                    .a());
                }

                c flowParams = c.b()
                    .b(productList)
                    .a();

                // Launches with the activity argument rather than the stored mActivity.
                mBillingClient.f(activity, flowParams);
            }
        });
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // When mBillingClient.e() returns false the client is kept and the connected flag is left
        // as it was.
        if (mBillingClient != null && mBillingClient.e()) {
            mBillingClient.c();
            mIsServiceConnected = false;
            // With the client nulled, onQueryPurchasesFinished quits and querySkuDetailsAsync only
            // clears the connected flag.
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, j_2 listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Builds one product entry per id, all with the same itemType; an empty skuList
                // still sends a request with no products.
                List<g_2.b_2> productList = new ArrayList<>();

                for(String skuId: skuList) {
                    productList.add(
                            g_2.b_2.a()
                            .b(skuId)
                            .c(itemType)
                            .a());
                }

                g_2 queryProductDetailsParams =
                        g_2.a()
                                .b(productList)
                                .a();

                // A null client makes the request a no-op that clears mIsServiceConnected;
                // listener is never called.
                if (mBillingClient != null) {
                    mBillingClient.h(queryProductDetailsParams, new j_2() {
                        @Override
                        public void onProductDetailsResponse(@NonNull d billingResult, @NonNull h_2 productDetailsResult) {
                            // The response is forwarded to the caller's listener unchanged.
                            listener.onProductDetailsResponse(billingResult, productDetailsResult);
                        }
                    });
                }
                else {
                    mIsServiceConnected = false;
                }
            }
        });
    }

    /**
     * Queries "inapp" purchases and reports them through onQueryPurchasesFinished; when
     * areSubscriptionsSupported is true it also queries "subs", collecting results with code 0
     * into purchasesList, which the inapp callback appends to its own list before reporting.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> purchasesList = new ArrayList<>();

                long time = System.currentTimeMillis();
                mBillingClient.i(m_2.b().b("inapp").a(),
                        new k_2() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull d billingResult, @NonNull List<Purchase> purchases) {
                                if (billingResult.c() == 0) {
                                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                                } else {
                                    Log.w(TAG, "queryPurchases() got an error response code: " + billingResult.c());
                                }
                                purchases.addAll(purchasesList);
                                onQueryPurchasesFinished(billingResult, purchases);
                            }
                        });

                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");

                if (areSubscriptionsSupported()) {

                    mBillingClient.i(m_2.b().b("subs").a(),
                            new k_2() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull d billingResult, @NonNull List<Purchase> purchases) {
                                    // Logging is wrapped so an exception there cannot stop the
                                    // result handling below.
                                    try {
                                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                                + (System.currentTimeMillis() - time) + "ms");
                                        Log.i(TAG, "Querying subscriptions result code: "
                                                + billingResult.c() + " res: " + purchases.size());
                                    }catch (Exception e) {
                                        Log.e(TAG, "error", e);
                                    }
                                    if (billingResult.c() == 0) {
                                        purchasesList.addAll(purchases);
                                    }
                                    else {
                                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                                    }
                                }
                            });
                }
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Devices that CMTools.isCMTestDevice reports skip the check; elsewhere purchase.a() is
        // verified as signed data against purchase.d() as the signature, and a failure leaves the
        // purchase out of mPurchases.
        if (!CMTools.isCMTestDevice(mActivity) && !verifyValidSignature(purchase.a(), purchase.d())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d(TAG, "Got a verified purchase: " + purchase);

        // Appended with no duplicate check, so a purchase reported twice appears twice.
        mPurchases.add(purchase);
    }

    public boolean areSubscriptionsSupported() {
        // Asks the client about the "subscriptions" feature on every call and needs a non-null
        // mBillingClient; only code 0 counts as supported.
        int responseCode = mBillingClient.d("subscriptions").c();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Callback that notifies when a new Purchases list is available, or when the user has clicked
     * on an item from the list.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(List<Purchase> purchases, int result);
        void onConsumeFinished(Purchase purchase, d result);
        void onQueryInventoryCompleted(int resultCode, @Nullable List<Purchase> purchasesList);
    }

    public void acknowledgePurchase(final Purchase purchase) {
        // The acknowledge callback is built in the constructor and stop never clears it, so this
        // guard passes after construction.
        if (acknowledgePurchaseResponseListener != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Resets consume so the shared callback does not also consume a purchase left
                    // in tempPurchase by an earlier acknowledgePurchaseAndConsume.
                    consume = false;
                    // Keyed by purchase.c(), the same value consumeAsync sends and the consume
                    // callback matches as the purchase token.
                    f.a_2 acknowledgeParams =
                            f.a_2
                                .b()
                                .b(purchase.c())
                                .a();
                    mBillingClient.a(acknowledgeParams, acknowledgePurchaseResponseListener);
                }
            });
        }
    }

    public void acknowledgePurchaseAndConsume(final Purchase purchase) {
        if (acknowledgePurchaseResponseListener != null) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // The purchase is consumed once the acknowledgement has finished
                    consume = true;
                    // Only one pending purchase is kept; the callback consumes whichever purchase
                    // tempPurchase holds when it fires.
                    tempPurchase = purchase;
                    f.a_2 acknowledgeParams =
                            f.a_2
                                .b()
                                .b(purchase.c())
                                .a();
                    mBillingClient.a(acknowledgeParams, acknowledgePurchaseResponseListener);
                }
            });
        }
    }

    public void consumeAllPurchases() {
        Log.d(TAG, "Purchase list: " + mPurchases.size());
    }

    public void consumeAllPurchasesDebug() {
        Log.d(TAG, "Purchase list: " + mPurchases.size());


        // Requests one consume per stored purchase, logging purchase.b() for each; removals happen
        // later in the consume callback.
        for (Purchase purchase : mPurchases) {
            Log.d(TAG, "Trying to consume purchase: " + purchase.b());
            consumeAsync(purchase);
        }
    }

    public void consumeAsync(final Purchase purchase) {
        // Clearing consume first means an acknowledgement still in flight will not start a second
        // consume of tempPurchase.
        consume = false;
        // If we've already scheduled to consume this token - no action is needed (this could happen
        // if you received the token when querying purchases inside onReceive() and later from
        // onActivityResult()
        if(mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        }
        else if (mTokensToBeConsumed.contains(purchase.c())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        // Between stop and resume the consume callback is null, so the request is dropped here.
        if(onConsumeListener != null) {
            // Creating a runnable from the request to use it inside our connection retry policy below
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    // Consume the purchase by its purchase token
                    f.e_2 consumeParams =
                          f.e_2
                            .b()
                            .b(purchase.c())
                            .a();
                    mBillingClient.b(consumeParams, onConsumeListener);
                }
            });
        }
    }

    public void setupConsumeListener() {
        // Consumes tempPurchase whenever consume is still true, whatever result code the
        // acknowledgement returned.
        acknowledgePurchaseResponseListener = new b_2() {
            @Override
            public void onAcknowledgePurchaseResponse(d billingResult) {
                CMLog.d(TAG, "Acknowledge purchase finished: "+billingResult.c());

                if(consume) {
                    consumeAsync(tempPurchase);
                }
            }
        };

        // On code 0 it collects every stored purchase whose c() equals the token, reports the
        // first match to the updates listener, then removes all matches; any other code changes
        // nothing.
        onConsumeListener = new f_2() {
            public void onConsumeResponse(@NonNull d billingResult, @NonNull String purchaseToken) {
                if (billingResult.c()  == 0) {
                    // Handle the success of the consume operation.
                    ArrayList<Purchase> pList = new ArrayList<>();
                    for(Purchase p: mPurchases) {
                        if(p.c().equals(purchaseToken)) {
                            pList.add(p);
                        }
                    }
                    if(!pList.isEmpty()) {
                        mBillingUpdatesListener.onConsumeFinished(pList.get(0), billingResult);
                        mPurchases.removeAll(pList);
                    }
                }
            }
        };
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Any exception thrown during verification counts as an invalid signature.
        try {
            return Security.verifyPurchase(mBase64EncodedPublicKey, signedData, signature);
        } catch (Exception e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Returns the live map; entries put through it are what initiatePurchaseFlow looks up.
     */
    public Map<String, com.android.billingclient.api.f_2> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    public a_2 getmBillingClient() {
        return mBillingClient;
    }

    public BillingUpdatesListener getmBillingUpdatesListener() {
        return mBillingUpdatesListener;
    }

    /**
     * Setting a listener after stop restores the setup, query, purchase and consume reports that
     * stop turned off.
     */
    public void setmBillingUpdatesListener(BillingUpdatesListener mBillingUpdatesListener) {
        this.mBillingUpdatesListener = mBillingUpdatesListener;
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a fresh setup callback with the client.
        mBillingClient.j(new f.d() {
            @Override
            public void onBillingSetupFinished(d billingResult) {
                int responseCode = billingResult.c();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode ==  0) {
                    mIsServiceConnected = true;


                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored after the runnable runs, so code inside the runnable still sees the
                // previous value, -1 on the first connection.
                mBillingClientResponseCode = responseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag; the next executeServiceRequest call starts a
                // new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Keeps the acknowledge callback, so acknowledgements still complete; resume does not restore
     * the updates listener, which needs setmBillingUpdatesListener.
     */
    public void stop(){

        onConsumeListener = null;
        mBillingUpdatesListener = null;
    }


    public void resume(){
        // Replaces both callbacks with new instances; requests already sent keep the old ones.
        setupConsumeListener();
    }

    /**
     * Compares only the first SKU of each stored purchase, purchase.b().get(0); with stored first
     * SKUs "x" and "y", checkPurchase("y") returns true at the second entry, and an empty b() list
     * throws.
     */
    public boolean checkPurchase(String sku) {
        for (int i = 0; i < mPurchases.size(); i++) {
            String skuString = mPurchases.get(i).b().get(0);

            if (skuString.equals(sku)) {
                return true;
            }
    }

        return false;
    }
}
