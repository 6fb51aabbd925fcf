package jp.co.ixvonor.bale;

import android.content.Intent;

/**
 * The in-app store the game buys its items from. Answers arrive later, through the Listener.
 */
public interface Store {

  /**
   * Outcome of a purchase. The engine receives its ordinal; TEXT_RESOURCE_ID is what the result
   * dialog says.
   */
  enum PurchaseResult {
    /**
     * Declaration order fixes the ordinals the engine sees: 0 cancelled, 1 succeeded, 2 bad
     * connection.
     */
    CANCELLED(R.string.empty_string),
    SUCCEEDED(R.string.purchase_result_succeeded),
    BAD_CONNECTION(R.string.bad_connection),
    ;

    public final int TEXT_RESOURCE_ID;

    private PurchaseResult(final int textResourceId) {
      TEXT_RESOURCE_ID = textResourceId;
    }
  }

  /**
   * Outcome of a request for purchase information, history or points. TEXT_RESOURCE_ID is what
   * the receipt dialog says.
   */
  enum ReceiptResult {
    /**
     * Empty text: GameActivityTest expects no dialog for BAD_ID.
     */
    SUCCESS(R.string.empty_string),
    BAD_ID(R.string.empty_string),
    /**
     * The one result after which the receipt dialog leaves the game running.
     */
    BAD_SESSION(R.string.bad_session),
    BAD_CONNECTION(R.string.bad_connection),
    BAD_ACCOUNT(R.string.bad_account),
    ;

    public final int TEXT_RESOURCE_ID;

    private ReceiptResult(final int textResourceId) {
      TEXT_RESOURCE_ID = textResourceId;
    }
  }

  interface Listener {
    /**
     * count is the count requested, even when the store refuses it.
     */
    boolean purchaseFinished(PurchaseResult result, String itemId, int count);
    void purchaseHystoryFailedToReceive(String itemId, ReceiptResult result);
    void purchaseHystorySucceededToReceive(String itemId, boolean isBadId);
    void purchaseInfoFailedToReceive(String itemId, ReceiptResult result);
    void purchaseInfoSucceededToReceive(String itemId, String info);
    void purchasePointFailedToReceive(ReceiptResult result);
    void purchasePointSucceededToReceive(String point);
    void purchaseSupported(boolean isSupported);
    /**
     * With enableToCancell false the dialog shows no cancel button.
     */
    void storeNeedsLaunchBrowser(String url, String message, boolean enableToCancell);
  }

  void listener(Listener listener);
  boolean onActivityResult(int requestCode, int resultCode, Intent data);
  void onDestroy();
  void onPause();
  void onResume();
  /**
   * Each request returns false when refused at once; otherwise the answer comes through the
   * Listener.
   */
  boolean requestCheckPurchaseSupported();
  boolean requestPurchase(String contentsId, int count);
  boolean requestPurchaseHystory(String contentsId);
  boolean requestPurchaseInfo(String contentsId);
  boolean requestPurchasePoint();
  boolean usingGooglePlay();
}

/*
Local Variables:
mode:java
coding:utf-8-unix
indent-tabs-mode:nil
c-basic-offset:2
c-indent-level:2
End:
*/
