/*
 * Stand-in for Google Play billing (the billing service is not rebuilt here): one paid order of a
 * product.
 */
package jp.co.ixvonor.android.billing.util;

public class Purchase {
    private final String sku_;
    private final String orderId_;

    /**
     * The library's Purchase parses purchase JSON instead.
     */
    public Purchase(String sku, String orderId) {
        sku_ = sku;
        orderId_ = orderId;
    }

    public String getSku() {
        return sku_;
    }

    public String getOrderId() {
        return orderId_;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku_ + " (order " + orderId_ + ")";
    }
}
