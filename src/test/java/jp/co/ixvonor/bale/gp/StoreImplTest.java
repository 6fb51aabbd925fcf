/*
 * Checks through Robolectric which purchase requests StoreImpl accepts, with and without a Google
 * account on the device; each test starts from its own activity and store.
 */
package jp.co.ixvonor.bale.gp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import jp.co.ixvonor.bale.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreImplTest {
  private static StoreImpl storeAfterSetup(final boolean withGoogleAccount) {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    if (withGoogleAccount) {
      Device.googleAccount(activity);
    }
    final StoreImpl store = new StoreImpl(activity, 1000);
    store.onResume();
    Device.idle();
    return store;
  }

  @Test
  public void refusesCountsOtherThanOneAndUnknownItems() {
    final StoreImpl store = storeAfterSetup(true);
    assertTrue(store.requestCheckPurchaseSupported());
    // With an account, only a count of exactly one for a known sku is accepted: counts 2 and 0 and
    // the sku "unknown" all give false.
    assertFalse(store.requestPurchase("hiden15", 2));
    assertFalse(store.requestPurchase("hiden15", 0));
    assertFalse(store.requestPurchase("unknown", 1));
    assertTrue(store.requestPurchase("hiden15", 1));
  }

  @Test
  public void refusesPurchasesWithoutGoogleAccount() {
    final StoreImpl store = storeAfterSetup(false);
    // Without an account even the support check fails, and so does a request that the account case
    // accepts.
    assertFalse(store.requestCheckPurchaseSupported());
    assertFalse(store.requestPurchase("hiden15", 1));
  }
}
