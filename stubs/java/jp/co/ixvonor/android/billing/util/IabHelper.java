/*
 * Stand-in for Google Play billing (IabHelper over the billing service, which is not rebuilt
 * here). Setup succeeds. The store knows only the product details that a test's own call put
 * there (none by default). A purchase ends unpaid, as cancelled by the user (response -1005),
 * unless a test's own call paid for the next one; a paid purchase is owned until it is consumed.
 * Listeners are called on the main thread after the call that started them has returned.
 */
package jp.co.ixvonor.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The billing service's side, shared by every helper: details and owned purchases. */
    private static final Inventory store_ = new Inventory();
    private static boolean nextPurchasePaid_;
    private static int orderCount_;

    private final Handler handler_ = new Handler(Looper.getMainLooper());
    private boolean disposed_;

    /**
     * Both arguments are ignored. The library keeps the key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    // Test calls: what a paying user and the Play Console would have done.

    public static synchronized void testPayNextPurchase() {
        nextPurchasePaid_ = true;
    }

    public static synchronized void testAddSkuDetails(SkuDetails details) {
        store_.addSkuDetails(details);
    }

    public static synchronized void testReset() {
        store_.clear();
        nextPurchasePaid_ = false;
    }

    /** The stand-in has nothing to log. */
    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void dispose() {
        disposed_ = true;
    }

    /**
     * This always returns false. The library returns true for its purchase flow's request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        final Purchase purchase;
        synchronized (IabHelper.class) {
            if (nextPurchasePaid_) {
                nextPurchasePaid_ = false;
                purchase = new Purchase(sku, "order." + (++orderCount_));
                store_.addPurchase(purchase);
            } else {
                purchase = null;
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(-1005, "User cancelled."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = store_.erasePurchase(purchase);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(8, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = store_.copy(querySkuDetails ? moreSkus : null);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    private void answer(final Runnable runnable) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // A disposed helper drops answers silently. The library throws
                // IllegalStateException on use after dispose.
                if (disposed_) {
                    return;
                }
                runnable.run();
            }
        });
    }
}
