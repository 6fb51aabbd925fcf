/*
 * Stand-in for Google Play billing (the billing service is not rebuilt here): the products' details
 * and the purchases owned and not yet consumed.
 */
package jp.co.ixvonor.android.billing.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails_ = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases_ = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return skuDetails_.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails_.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases_.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases_.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails_.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases_.put(purchase.getSku(), purchase);
    }

    /** Every owned purchase, with the details of the skus asked for (none when null). */
    Inventory copy(List<String> skus) {
        Inventory inventory = new Inventory();
        inventory.purchases_.putAll(purchases_);
        // Only the skus asked for get details. The library's query also includes the details of
        // owned purchases.
        if (skus != null) {
            for (String sku : skus) {
                if (skuDetails_.containsKey(sku)) {
                    inventory.skuDetails_.put(sku, skuDetails_.get(sku));
                }
            }
        }
        return inventory;
    }

    void clear() {
        skuDetails_.clear();
        purchases_.clear();
    }

    /** False when no such purchase was owned. */
    boolean erasePurchase(Purchase purchase) {
        return purchases_.remove(purchase.getSku()) != null;
    }
}
