/*
 * Tests BillingManager and Security against the billing client available in the test run. Each
 * manager test builds a manager with a Recorder as listener and idles the main looper, so the
 * client's connection and callbacks run. It then buys, adds, queries or consumes a purchase and
 * checks what the Recorder saw and what checkPurchase answers. Signatures are made with RSA key
 * pairs created per test, SHA1withRSA and single-line Base64.
 */
package com.jalbeza.lw.brokenglass.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * The same product id goes into the purchase JSON and into every query and check.
     */
    private static final String SKU = "remove_ads";
    /**
     * purchaseState is 0 here; the Security test changes the ending "0}" to "1}" to alter the data
     * after it has been signed.
     */
    private static final String PURCHASE_JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records what BillingManager tells its listener. */
    static class Recorder implements BillingManager.BillingUpdatesListener {
        /**
         * updateCodes keeps every result code in arrival order, while updatedPurchases keeps only
         * the last list; inventory stays null until a query completes.
         */
        boolean setupFinished;
        final List<Integer> updateCodes = new ArrayList<>();
        List<Purchase> updatedPurchases;
        final List<Purchase> consumed = new ArrayList<>();
        List<Purchase> inventory;

        public void onBillingClientSetupFinished() { setupFinished = true; }
        public void onPurchasesUpdated(List<Purchase> purchases, int result) {
            updateCodes.add(result);
            updatedPurchases = purchases;
        }
        public void onConsumeFinished(Purchase purchase, d result) { consumed.add(purchase); }
        public void onQueryInventoryCompleted(int resultCode, List<Purchase> purchasesList) { inventory = purchasesList; }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call makes a new 2048-bit pair, so keys from two calls do not verify each other's
     * signatures.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Signs the UTF-8 bytes, and NO_WRAP keeps the Base64 result on one line.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * Returns the public key's standard encoding in single-line Base64, the form verifyPurchase
     * takes as its first argument.
     */
    private static String publicKey(KeyPair keys) {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void removeAdsFlowConnectsFindsTheProductAndEndsUnpaid() {
        Recorder recorder = new Recorder();
        // Built with an empty key. The idle lets setup finish, and by then the inventory has also
        // been reported, empty.
        final BillingManager manager = new BillingManager(activity, "", recorder);
        idle();
        assertTrue(recorder.setupFinished);
        assertEquals(0, manager.getBillingClientResponseCode());
        assertTrue(recorder.inventory.isEmpty());

        // The callback fills the manager's details map only when the looper runs, so the idle must
        // come before initiatePurchaseFlow.
        manager.querySkuDetailsAsync("inapp", Collections.singletonList(SKU), (result, details) -> {
            for (com.android.billingclient.api.f_2 product : details.a()) {
                manager.getSkuDetailsMap().put(product.d(), product);
            }
        });
        idle();
        manager.initiatePurchaseFlow(activity, SKU, "inapp");
        idle();

        // A single update with code 1 and no purchase list: the flow ends unpaid and the product
        // is not owned.
        assertEquals(Collections.singletonList(1), recorder.updateCodes);
        assertNull(recorder.updatedPurchases);
        assertFalse(manager.checkPurchase(SKU));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyStaysOut() throws Exception {
        Recorder recorder = new Recorder();
        BillingManager manager = new BillingManager(activity, "", recorder);
        idle();

        // Signed with a new key pair while the manager holds an empty key, so verification cannot
        // succeed.
        Purchase purchase = new Purchase(PURCHASE_JSON, sign(keyPair(), PURCHASE_JSON));
        manager.getmBillingClient().addPurchase(purchase);
        idle();
        // The update arrives with code 0, yet checkPurchase stays false because the unverified
        // purchase is not counted.
        assertEquals(Collections.singletonList(0), recorder.updateCodes);
        assertFalse(manager.checkPurchase(SKU));

        // Asked again (as on the next start), the store's answer is taken as it is.
        manager.queryPurchases();
        idle();
        assertEquals(Collections.singletonList(purchase), recorder.inventory);
        assertTrue(manager.checkPurchase(SKU));
    }

    @Test
    public void consumeAllPurchasesDebugConsumesWhatIsHeld() throws Exception {
        KeyPair keys = keyPair();
        Recorder recorder = new Recorder();
        // This time the manager holds the public half of the signing pair, so the added purchase
        // verifies.
        BillingManager manager = new BillingManager(activity, publicKey(keys), recorder);
        idle();
        Purchase purchase = new Purchase(PURCHASE_JSON, sign(keys, PURCHASE_JSON));
        manager.getmBillingClient().addPurchase(purchase);
        idle();
        assertTrue(manager.checkPurchase(SKU));

        // Consuming should report the purchase to the listener, drop it from checkPurchase and
        // leave an empty list at the next query.
        manager.consumeAllPurchasesDebug();
        idle();
        assertEquals(Collections.singletonList(purchase), recorder.consumed);
        assertFalse(manager.checkPurchase(SKU));
        manager.queryPurchases();
        idle();
        assertTrue(recorder.inventory.isEmpty());
    }

    @Test
    public void securityVerifiesOnlyARealSignatureForTheKey() throws Exception {
        KeyPair keys = keyPair();
        String signature = sign(keys, PURCHASE_JSON);

        // Only this call has a matching key, data and signature; each later call changes one of
        // the three: a null key, an empty key, altered data, a key from a new pair.
        assertTrue(Security.verifyPurchase(publicKey(keys), PURCHASE_JSON, signature));
        assertFalse(Security.verifyPurchase(null, PURCHASE_JSON, signature));
        assertFalse(Security.verifyPurchase("", PURCHASE_JSON, signature));
        assertFalse(Security.verifyPurchase(publicKey(keys), PURCHASE_JSON.replace("0}", "1}"), signature));
        assertFalse(Security.verifyPurchase(publicKey(keyPair()), PURCHASE_JSON, signature));
    }
}
