/*
 * Implements Store on Google Play in-app billing through IabHelper. onResume runs setup until it
 * succeeds and a "com.google" account exists. requestPurchaseInfo queries one item's details and
 * queues any purchase of it still owned. After each full round of info responses, restorePurchase
 * consumes queued purchases one at a time. requestPurchase launches the purchase flow, consumes
 * the purchase on success, and then restores the next queued one. Listener calls are made while
 * holding key_listener. Failures found before any billing call are reported from a new thread
 * after the request has already returned true.
 */
package jp.co.ixvonor.bale.gp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvonor.android.billing.util.IabHelper;
import jp.co.ixvonor.android.billing.util.IabResult;
import jp.co.ixvonor.android.billing.util.Inventory;
import jp.co.ixvonor.android.billing.util.Purchase;
import jp.co.ixvonor.android.billing.util.SkuDetails;
import jp.co.ixvonor.bale.BuildMode;
import jp.co.ixvonor.bale.ConsumableItem;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.Store;

/**
 *  Store(Google Play)の実装クラス．
 * 
 */
public class StoreImpl implements Store {
    // async listnerによるレスポンスを，１回ずつ数えるのにつかうカウンタ
    private int infoCount_;
    
    // 課金処理を行うヘルパ
    private IabHelper iabHelper_;
    
    // メンバ名：設定されたリスナを取得するときに用いるロック変数
    private final Object key_listener = new Object();
    
    // メンバ名：注文情報を取得するときに用いるロック変数．
    private final Object key_purchases_ = new Object();
    
    // 注文情報
    private final List<Purchase> purchases_ = new ArrayList<Purchase>();
    
    // 設定が完了しているかを取得するためのフラグ
    private boolean isSetupFinished_;
    
    // 設定されたリスナ
    private Store.Listener listener_;
    
    // 必要なActivity情報
    private final int requestCode_;
    /**
     * Used to build the helper, launch the purchase flow, read accounts and check connectivity.
     */
    private final Activity activity_;
    
    /**
     * Bound to the looper of the thread that ran the constructor; purchase launches, consumption
     * and inventory queries are all posted through it.
     */
    private final Handler handler_;
    
    /**
     * コンストラクタ．
     * アクティビティの生成イベントメソッドで，インスタンスを生成してください．
     * インスタンスは，アクティビティの破棄したあとに参照しないようにしてください．<br>
     * 
     * @param activity アクティビティの情報．必ず与えてください．
     * @param requestCode 購入フローで用いるリクエストコード
     * @throws IllegalArgumentException activity が null の場合．
     */
    public StoreImpl(Activity activity, int requestCode) {
        if (activity == null)
            throw new IllegalArgumentException("activity is null");
        
        activity_    = activity;
        requestCode_ = requestCode;
        
        // The no-argument Handler constructor needs a looper on the current thread, so the
        // instance must be created on such a thread, such as the activity's main thread.
        handler_ = new Handler();
        
        // The helper is only created here; setup waits until onResume.
        createIabHelper();
    }
    
    /**
     * 消費完了リスナを生成するメソッド．
     * 
     * @return 消費完了したときに，呼び出されるリスナ
     */
    private IabHelper.OnConsumeFinishedListener consumeFinishedListener() {
        return new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase p, IabResult result) {
                Log.print("consumption finished. Purchase : " + p + ", result : " + result);
                Log.print("**** responce code : " + result.getResponse());
                Log.print("**** responce message : " + result.getMessage());
                
                synchronized (key_listener) {
                    if (listener_ == null) {
                        Log.print("listner is null");
                        return;
                    }
                    
                    // A failed consume reports BAD_CONNECTION and returns without calling
                    // restorePurchase. Any other queued purchases stay queued until the next full
                    // info round or the next successful consume.
                    if (result.isFailure()) {
                        Log.print("failed to comsume");
                        listener_.purchaseFinished(PurchaseResult.BAD_CONNECTION, p.getSku(), 0x01);
                        return;
                    } else if (!listener_.purchaseFinished(PurchaseResult.SUCCEEDED, p.getSku(), 0x01)) {
                        Log.print("failed to call purchase finished. maybe item lost");
                    } else {
                        restorePurchase();
                    }
                }
                Log.print("end consumption flow");
            }
        };
    }
    
    /**
     *  iabHelperを生成するメソッド
     */
    private void createIabHelper() {
        // An existing helper is disposed before it is replaced, as happens on the recovery path in
        // requestPurchaseInfo.
        if (iabHelper_ != null)
            iabHelper_.dispose();
        
        iabHelper_ = new IabHelper(activity_, DeveloperAccount.DEVELOPER_ACCOUNT.BASE64_ENCODED_PUBLIC_KEY);
        // Billing debug logging is on only when the build mode is DEBUG.
        iabHelper_.enableDebugLogging(BuildMode.CURRENT_MODE == BuildMode.DEBUG, "bale_billing");
    }
    
    /**
     *  iabHelperのIabPurchaseFinishedListenerに登録するメソッド
     */
    private IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener(
            final ConsumableItem consumableItem) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                Log.print("purchase finished : " + result + ", purchase : " + purchase);
                Log.print("**** responce code : " + result.getResponse());
                Log.print("**** responce message : " + result.getMessage());
                
                synchronized (key_listener) {
                    if (listener_ == null) {
                        Log.print("listner is null");
                    } else if (result.isFailure()) {
                        // Response -1005 maps to CANCELLED; every other failure code maps to
                        // BAD_CONNECTION. Both are reported for the requested item with a quantity
                        // of 1.
                        switch (result.getResponse()) {
                        // ユーザによるキャンセル
                        case -1005:
                            listener_.purchaseFinished(PurchaseResult.CANCELLED, consumableItem.ID, 0x01);
                            break;
                            
                        default:
                            listener_.purchaseFinished(PurchaseResult.BAD_CONNECTION, consumableItem.ID, 0x01);
                            break;
                        }
                    } else {
                        // The purchase is not reported yet; consumption is posted to handler_, and
                        // consumeFinishedListener delivers the final result.
                        handler_.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.print("purchase successful. tyr to consume async");
                                iabHelper_.consumeAsync(purchase, consumeFinishedListener());
                            }
                        });
                    }
                }
            }
        };
    }
    
    /**
     *  ネットワークに接続されているかどうかを返すメソッド
     * 
     * @return ネットワークと接続されている場合はtrue
     */
    private boolean isConnected() {
        // 現在どのネットワークとも接続されていない場合,getActiveNetworkInfoはnullを返す
        final NetworkInfo info =
                ((ConnectivityManager) activity_.getSystemService(Context.CONNECTIVITY_SERVICE)).
                getActiveNetworkInfo();
        // A null result means no network is active at all.
        if (info == null)
            return false;

        return info.isConnected();
    }
    
    /**
     *  iabHelperのQueryInventoryFinishedListenerに登録するメソッド
     */
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener(
            final ConsumableItem consumableItem) {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.print("query inventory finished");
                Log.print("**** responce code : " + result.getResponse());
                Log.print("**** responce message : " + result.getMessage());
                
                synchronized (key_listener) {
                    if (listener_ == null) {
                        Log.print("listner is null");
                    } else {
                        final String itemID = consumableItem.ID;
                        
                        // A failed query and an item without details both become BAD_CONNECTION,
                        // and neither advances infoCount_.
                        if (result.isFailure()) {
                            Log.print("failed to query inventory : " + result);
                            listener_.purchaseInfoFailedToReceive(itemID, ReceiptResult.BAD_CONNECTION);
                        } else {
                            Log.print("query inventory was successful");
                            
                            // アイテムのdetailが存在しない場合
                            if (!inventory.hasDetails(itemID)) {
                                Log.print("has no detail!!");
                                listener_.purchaseInfoFailedToReceive(itemID, ReceiptResult.BAD_CONNECTION);
                            } else {
                                final SkuDetails detail = inventory.getSkuDetails(itemID);
                                
                                Log.print(itemID + " details");
                                Log.print("sku : " + detail.getSku());
                                Log.print("type : " + detail.getType());
                                Log.print("price : " + detail.getPrice());
                                Log.print("title : " + detail.getTitle());
                                Log.print("description : " + detail.getDescription());
                                
                                // remaining order
                                if (inventory.hasPurchase(itemID)) {
                                    Log.print("has purchase. needs consume");
                                    
                                    // ここで注文情報が残っている場合，まず最初にこっちを完了させる（restorePurchase）
                                    synchronized (key_purchases_) {
                                        // The owned purchase is only queued here; restorePurchase
                                        // consumes it later.
                                        purchases_.add(inventory.getPurchase(itemID));
                                    }
                                }
                                
                                // The price string is reported before any queued purchase is
                                // consumed.
                                listener_.purchaseInfoSucceededToReceive(itemID, detail.getPrice());
                                
                                // 全アイテム分の情報を受け取るごとに，残っている注文を復元する
                                infoCount_ = infoCount_ + 1;
                                // infoCount_ counts successful detail responses for any item, not
                                // distinct items. With 3 ConsumableItem values, restore runs after
                                // the 3rd, 6th, 9th response, and so on.
                                if (infoCount_ % ConsumableItem.values().length == 0x00)
                                    restorePurchase();
                            }
                        }
                    }
                }
            }
        };
    }
    
    /**
     *  注文情報の残っている情報を復元するメソッド
     * 
     */
    private void restorePurchase() {
        
        // With no listener, it returns before touching the queue, so queued purchases are kept for
        // a later attempt.
        synchronized(key_listener) {
            if (listener_ == null) {
                Log.print("listner is null. restore cancelled");
                return;
            }
        }

        
        final Purchase p;
        
        // The head is taken and removed in one locked step, so a queued purchase is handed to
        // consumption once by this method.
        synchronized (key_purchases_) {
            // 要求時点で注文情報が何も残っていなかった場合
            if (purchases_.isEmpty()) {
                Log.print("order not remaining");
                return;
            }
            
            p = purchases_.get(0x00);
            purchases_.remove(0x00);
        }
        
        Log.print("order remaining. order ID : " + p.getOrderId() + ", product ID : " + p.getSku());
        
        // The consume result goes to consumeFinishedListener, which calls this method again on
        // success to continue with the next entry.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                iabHelper_.consumeAsync(p, consumeFinishedListener());
            }
        });
    }
    
    /**
     *  購入処理に必要な前準備を完了させるためのメソッド
     */
    private void startSetup() {
        // Runs asynchronously; isSetupFinished_ stays as it was until the callback below runs.
        iabHelper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.print("setup finished");
                Log.print("**** responce code : " + result.getResponse());
                Log.print("**** responce message : " + result.getMessage());
                
                // Setup counts as finished only if billing setup succeeded and some account has
                // type "com.google"; otherwise the flag stays false and the next onResume retries.
                if (result.isSuccess()) {
                    // com.google タイプのアカウントが登録されているかを確認する
                    Account[] accounts = AccountManager.get(activity_).getAccounts();
                    
                    boolean containsGoogle = false;
                    for (int i = 0x00; i < accounts.length; ++i) {
                        if (accounts[i].type.equals("com.google")) {
                            containsGoogle = true;
                            break;
                        }
                    }
                    
                    if (!containsGoogle) {
                        isSetupFinished_ = false;
                        Log.print("google account not found");
                    } else {
                        isSetupFinished_ = true;
                        Log.print("setup finished successfully");
                    }
                } else {
                    isSetupFinished_ = false;
                    Log.print("failed to setup");
                }
            }
        });
    }

    @Override
    /**
     * @see jp.co.ixvonor.bale.Store#listener(jp.co.ixvonor.bale.Store.Listener)
     */
    public void listener(Listener listener) {
        synchronized (key_listener) {
            listener_ = listener;
        }
    }
    
    @Override
    /**
     * @see jp.co.ixvonor.bale.Store#onActivityResult(int, int, android.content.Intent)
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the helper handled this request code; the purchase flow's result reaches
        // iabPurchaseFinishedListener through this call.
        return iabHelper_.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    /**
     * @see jp.co.ixvonor.bale.Store#onDestroy()
     */
    public void onDestroy() {
        // The listener is cleared first, so callbacks that arrive after disposal skip their
        // notifications.
        synchronized (key_listener) {
            listener_ = null;
        }
        iabHelper_.dispose();
    }
    
    @Override
    /**
     * @see jp.co.ixvonor.bale.Store#onPause()
     */
    public void onPause() {
        
    }

    @Override
    /**
     * @see jp.co.ixvonor.bale.Store#onResume()
     */
    public void onResume() {
        // Setup is retried on each resume until it finishes.
        if (!isSetupFinished_)
            startSetup();
    }

    @Override
    public boolean requestCheckPurchaseSupported() {
        // Reports the current setup state rather than starting any check.
        return isSetupFinished_;
    }

    @Override
    public boolean requestPurchase(final String contentsId, final int count) {
        Log.print("requestPurchase");
        
        // A request is rejected with false unless setup has finished, count is exactly 1 and the
        // id names a ConsumableItem.
        if (!isSetupFinished_) {
            Log.print("setup not finished");
            return false;
        } else if (count <= 0x00) {
            Log.print("count <= 0");
            return false;
        } else if (count != 0x01) {
            Log.print("multiple count request is unsupported");
            return false;
        }
        
        final ConsumableItem consumableItem = ConsumableItem.from(contentsId);
        if (consumableItem == null) {
            Log.print("unknown item");
            return false;
        }
        
        // When offline, it still returns true and reports BAD_CONNECTION from a new thread. That
        // thread must take key_listener itself, so the listener is called on a non-handler thread
        // after this block releases the lock.
        if (!isConnected()) {
            synchronized (key_listener) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (key_listener) {
                            if (listener_ != null) {
                                listener_.purchaseFinished(PurchaseResult.BAD_CONNECTION, contentsId, count);
                            }
                        }
                    }
                }).start();
            }
            
            return true;
        }
        
        // Launching is posted to handler_; the result comes back through onActivityResult using
        // requestCode_.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                Log.print("launching purchase flow");
                
                iabHelper_.launchPurchaseFlow(
                        activity_,
                        consumableItem.ID,
                        requestCode_,
                        iabPurchaseFinishedListener(consumableItem));
            }
        });
        
        return true;
    }

    // 使えない
    @Override
    public boolean requestPurchaseHystory(final String contentsId) {
        // For any known item with a listener set, it reports purchaseHystorySucceededToReceive
        // with false from a new thread, without asking billing.
        Log.print("requestPurchaseHystory");
        
        final ConsumableItem item = ConsumableItem.from(contentsId);
        if (item == null) {
            Log.print("unknown id(String)");
            return false;
        }
        
        synchronized (key_listener) {;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (key_listener) {
                        if (listener_ != null)
                            listener_.purchaseHystorySucceededToReceive(item.ID, false);
                    }
                }
            }).start();
        }
        return true;
    }

    /**
     * アイテムの購入情報（価格など）を問い合わせるメソッド．
     */
    @Override
    public boolean requestPurchaseInfo(final String contentsId) {
        Log.print("requestPurchaseInfo");
        final ConsumableItem item = ConsumableItem.from(contentsId);
        
        if (item == null) {
            Log.print("unknown id(String)");
            return false;
        }
        
        // Before setup finishes, known items get BAD_ACCOUNT, delivered asynchronously.
        if (!isSetupFinished_) {
            Log.print("Setup not finished. maybe invalid account");
            synchronized (key_listener) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (key_listener) {
                            if (listener_ != null)
                                listener_.purchaseInfoFailedToReceive(item.ID, ReceiptResult.BAD_ACCOUNT);
                        }
                    }
                }).start();
            }
            return true;
        }
        
        // When offline, known items get BAD_CONNECTION, delivered the same asynchronous way.
        if (!isConnected()) {
            synchronized (key_listener) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (key_listener) {
                            if (listener_ != null)
                                listener_.purchaseInfoFailedToReceive(item.ID, ReceiptResult.BAD_CONNECTION);
                        }
                    }
                }).start();
            }
            return true;
        }
        
        synchronized (key_listener) {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<String> items = new ArrayList<String>();
                        items.add(item.ID);
                        
                        // Queries details (true) for this single item only; the response goes to
                        // queryInventoryFinishedListener.
                        iabHelper_.queryInventoryAsync(true, items, queryInventoryFinishedListener(item));
                    } catch (Exception e) {
                        synchronized (key_listener) {
                            // If the query throws, the item is reported as BAD_ACCOUNT, and a
                            // fresh helper is built and set up again. isSetupFinished_ keeps its
                            // old value until the new setup callback runs.
                            Log.print("failed to requestPurchaseInfo");
                            Log.print(e);
                            
                            if (listener_ != null)
                                listener_.purchaseInfoFailedToReceive(item.ID, ReceiptResult.BAD_ACCOUNT);
                            
                            createIabHelper();
                            startSetup();
                        }
                    }
                }
            });
        }
        
        return true;
    }

    /**
     * Point purchases are not offered; this always returns false.
     */
    @Override
    public boolean requestPurchasePoint() {
        // 未対応
        return false;
    }

    /**
     * Always true for this implementation.
     */
    @Override
    public boolean usingGooglePlay() {
        // Google Play対応機種
        return true;
    }
}
