package f;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d;

import java.util.List;

/**
 * Stand-in for the Play Billing library's PurchasesResponseListener: receives the purchases held
 * for a product type.
 */
public interface k_2 {
    void onQueryPurchasesResponse(d billingResult, List<Purchase> purchases);
}
