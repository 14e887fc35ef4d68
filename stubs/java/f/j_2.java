package f;

import com.android.billingclient.api.d;
import com.android.billingclient.api.h_2;

/**
 * Stand-in for the Play Billing library's ProductDetailsResponseListener: receives the result of a
 * product details query.
 */
public interface j_2 {
    void onProductDetailsResponse(d billingResult, h_2 productDetailsResult);
}
