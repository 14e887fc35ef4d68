package f;

import com.android.billingclient.api.d;

/**
 * Stand-in for the Play Billing library's ConsumeResponseListener: told when a consume request has
 * finished, with the consumed purchase token.
 */
public interface f_2 {
    void onConsumeResponse(d billingResult, String purchaseToken);
}
