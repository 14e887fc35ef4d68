package f;

import com.android.billingclient.api.d;

/**
 * Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener: told when an
 * acknowledge request has finished.
 */
public interface b_2 {
    void onAcknowledgePurchaseResponse(d billingResult);
}
