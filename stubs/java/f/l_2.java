package f;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d;

import java.util.List;

/**
 * Stand-in for the Play Billing library's PurchasesUpdatedListener: receives the outcome of a
 * purchase flow, and purchases made outside it (purchases is null when there are none).
 */
public interface l_2 {
    void onPurchasesUpdated(d billingResult, List<Purchase> purchases);
}
