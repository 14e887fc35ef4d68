package f;

/**
 * Stand-in for the Play Billing library's BillingClientStateListener: told how a connection
 * attempt ended, and when the connection is lost.
 */
public interface d {
    void onBillingSetupFinished(com.android.billingclient.api.d billingResult);

    void onBillingServiceDisconnected();
}
