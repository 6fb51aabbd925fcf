/*
 * Stand-in for Google Play billing (the billing service is not rebuilt here): what the store tells
 * of one product.
 */
package jp.co.ixvonor.android.billing.util;

public class SkuDetails {
    private final String sku_;
    private final String type_;
    private final String price_;
    private final String title_;
    private final String description_;

    /**
     * The library builds these from the store's JSON.
     */
    public SkuDetails(String sku, String type, String price, String title, String description) {
        sku_ = sku;
        type_ = type;
        price_ = price;
        title_ = title;
        description_ = description;
    }

    public String getSku() {
        return sku_;
    }

    public String getType() {
        return type_;
    }

    public String getPrice() {
        return price_;
    }

    public String getTitle() {
        return title_;
    }

    public String getDescription() {
        return description_;
    }
}
