package f;

/**
 * Stand-in for the Play Billing library's AcknowledgePurchaseParams: which purchase token to acknowledge.
 */
public class a_2 {

    private final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** getPurchaseToken() */
    public String a() {
        return purchaseToken;
    }

    /** newBuilder() */
    public static a b() {
        return new a();
    }

    public static class a {
        private String purchaseToken;

        /** setPurchaseToken() */
        public a b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build() */
        public a_2 a() {
            // Builds without a token; Play Billing's build() throws IllegalArgumentException then.
            return new a_2(purchaseToken);
        }
    }
}
