package f;

/**
 * Stand-in for the Play Billing library's QueryPurchasesParams: the product type ("inapp" or
 * "subs") whose purchases are asked for.
 */
public class m_2 {

    private final String productType;

    private m_2(String productType) {
        this.productType = productType;
    }

    /** getProductType() */
    public String a() {
        return productType;
    }

    /** newBuilder() */
    public static a b() {
        return new a();
    }

    public static class a {
        private String productType;

        /** setProductType() */
        public a b(String productType) {
            this.productType = productType;
            return this;
        }

        /** build() */
        public m_2 a() {
            // Unset type stays null; the library throws.
            return new m_2(productType);
        }
    }
}
