/*
 * Runs a native game inside an Android NativeActivity and links it to Java services: storage
 * paths, encryption, store purchases, campaign codes, dialogs, the browser and movie playback. A
 * launcher calls startActivity or startActivityFromPackagePrivate, which put a Factory class into
 * the intent. onCreate builds authentication, store, crypto and campaign objects from that class,
 * then passes configuration to native onCreateImpl. Native code calls the public methods here, and
 * most of them post to the main-thread handler to show a dialog by ID. Dialog buttons and store
 * callbacks report back through the native *Impl methods. Static flags hold launch, finish and
 * movie state for the whole process.
 */
package jp.co.ixvonor.bale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Implements Store.Listener, so the store reports purchase, receipt and browser events straight to
 * this activity, which forwards them to native code or turns them into dialogs.
 */
public final class GameActivity extends NativeActivity implements Store.Listener {
  /**
   * Immutable pair of item ID and count. It tracks one accepted purchase while the store's own
   * screen takes window focus away from the game.
   */
  private static class PurchaseSwap {
    PurchaseSwap(String id, int count) {
      this.id = id;
      this.count = count;
    }

    /**
     * Copy constructor, used when onWindowFocusChanged moves the requested purchase into the
     * continue slot.
     */
    PurchaseSwap(PurchaseSwap src) {
      this.id = src.id;
      this.count = src.count;
    }

    final String id;
    final int count;
  }

  /**
   * 起動自体を抑制するフラグです。
   */
  private static boolean supressStarting_ = false;

  /**
   * ゲームの起動を他のActivityから発生させるか
   */
  private static boolean didStartFromOtherActivity_ = false;

  /**
   * ゲーム終了されたか
   */
  private static boolean isFinishRequested_ = false;
  /**
   * MoviePlayerが起動されたか
   */
  private static boolean didInvokeMoviePlayer_ = false;

  /**
   * Set true by playMovie. It is cleared only when the player returns with a normal result in
   * onActivityResult.
   */
  static boolean didInvokeMoviePlayer() { return didInvokeMoviePlayer_; }

  public static boolean isFinishRequested() { return isFinishRequested_; }

  /**
   * Factoryクラスを受け渡すIntentのextraキー
   */
  private static final String extraKey_Factory_ = "Factory";
  /** 暗号化を無効にするかを受け渡すIntentのextraキー */
  private static final String extraKey_isEncryptionDisable_ = "isEncryptionDisable";

  /**
   * Documents lives under homeDir, so its location follows the build mode in the same way.
   */
  private static File documentsDir(final Context context) {
    return new File(homeDir(context).getAbsoluteFile() + "/Documents");
  }

  /**
   * Release builds use internal app storage and other builds use the app's external files
   * directory. getExternalFilesDir can return null when that storage is unavailable, and that case
   * throws here instead of yielding a bad path.
   */
  private static File homeDir(final Context context) {
    final File retval;
    if (BuildMode.CURRENT_MODE == BuildMode.RELEASE) {
      retval = context.getFilesDir();
    } else {
      retval = context.getExternalFilesDir(null);
    }

    if (retval == null) {
      throw new RuntimeException("home dir not found");
    }
    return retval;
  }

  public static long freeSizeOfHomeDir(final Context context) { return freeSizeOfStorage(homeDir(context).getAbsolutePath()); }

  public static long freeSizeOfStorage(final String path) {
    final StatFs stat = new StatFs(path);
    // The cast to long comes before the multiply, so large volumes do not overflow int: 4096-byte
    // blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
    return (long) stat.getBlockSize() * stat.getAvailableBlocks();
  }

  /**
   * 1 × 1024 × 1024 = 1,048,576 bytes.
   */
  public static long requiredHomeDirSize() { return 1 * 1024 * 1024; }

  /**
   * Sums the lengths of regular files directly inside Documents only; subdirectories are not
   * descended. Returns 0 when the folder does not exist yet.
   */
  public static long documentsDirSize(final Context context) {
    long retval = 0;
    final File dir = documentsDir(context);
    if (!dir.exists()) {
      return retval;
    }

    for (final File file: dir.listFiles()) {
      if (file.isFile()) {
        retval += file.length();
      }
    }
    return retval;
  }

  /**
   * Unlike startActivity, this launcher does not check whether a launch already happened, and it
   * lets the caller disable encryption. It also creates the Documents folder and its seed files
   * before the game starts.
   */
  static void startActivityFromPackagePrivate(final Activity activity, final Class<? extends Factory> factory, final boolean isEncryptionDisable) {
    createIfDocumentsDirNotExists(activity);

    final Intent intent = new Intent(activity, GameActivity.class);
    intent.putExtra(extraKey_Factory_, factory);
    intent.putExtra(extraKey_isEncryptionDisable_, isEncryptionDisable);
    // onCreate treats a false flag as a process restart and sends the user back to authentication,
    // so the flag must be true before the new activity is created.
    didStartFromOtherActivity_ = true;
    activity.startActivity(intent);
  }

  /**
   * Ignored once a game launch has already been started in this process. Debug builds go through
   * ConfigChooserActivity first; release builds open GameActivity directly with encryption left on.
   */
  public static void startActivity(final Activity activity, final Class<? extends Factory> factory) {
    if (didStartFromOtherActivity_) {
      Log.print("GameActivity already started. ignored");
      return;
    }

    if (BuildMode.CURRENT_MODE != BuildMode.RELEASE) {
      ConfigChooserActivity.startActivity(activity, factory);
    } else {
      final Intent intent = new Intent(activity, GameActivity.class);
      intent.putExtra(extraKey_Factory_, factory);
      intent.putExtra(extraKey_isEncryptionDisable_, false);
      didStartFromOtherActivity_ = true;
      activity.startActivity(intent);
    }
  }

  /**
   * Makes sure Documents exists, then creates each of three fixed file names that is missing. Each
   * new file is filled with 100 × 1024 = 102,400 zero bytes. Existing files are left untouched. A
   * failed write is only logged, so a file can be left short or empty while the method still
   * returns normally.
   */
  private static void createIfDocumentsDirNotExists(final Context context) {
    final File documentsDir = documentsDir(context);
    if (!documentsDir.exists()) {
      if (!documentsDir.mkdirs()) {
        throw new RuntimeException("failed to create dir");
      }
    }

    final String[] files = {
        "balesystem.cfg",
        "balesystem.sfg",
        "balesave000.sva",
    };
    // Java zero-fills new arrays, so every seeded file contains only zero bytes.
    final byte[] dummy = new byte[100 * 1024];
    for (final String name: files) {
      final File file = new File(documentsDir.getAbsolutePath() + "/" + name);
      if (!file.exists()) {
        FileOutputStream stream = null;
        try {
          stream = new FileOutputStream(file);
          stream.write(dummy);
          stream.flush();
        } catch (final IOException e) {
          Log.print(e);
        } finally {
          if (stream != null) {
            try {
              stream.close();
            } catch (final IOException e) {
              Log.print(e);
            }
          }
        }
      }
    }
  }

  /**
   * Process-wide switch; once it is set, every later onCreate finishes right away. Nothing in this
   * class sets it back to false.
   */
  public static void suppressStarting() {
    supressStarting_ = true;
  }


  // / 認証
  private Authentication authentication_;

  /**
   * Set after the store accepts a purchase request. The next focus loss moves it into
   * purchaseContinue_, and purchaseFinished clears both fields.
   */
  private PurchaseSwap purchaseRequested_;
  private PurchaseSwap purchaseContinue_;

  /**
   * Receives the launch configuration. A false return makes onCreate throw instead of starting the
   * game.
   */
  private native boolean onCreateImpl(
      String deviceLanguage,
      boolean isEncryptionDisable,
      boolean isUsingForMarket,
      FileFactory fileFactory,
      MergeFileConfig mergeFileConfig,
      boolean isUsedForN04E);
  private native void onDestroyImpl();
  private native void willDestroyImpl(boolean isFinishing);
  private native boolean onSystemButton(int keycode);
  private native boolean ChkSystemButton(int aKeycode);
  /**
   * IDs passed to showDialog and switched on in createDialogImpl; any other ID yields no dialog.
   */
  private static final int DIALOG_ID_PURCHASE_CONFIRMATION = 0;
  private static final int DIALOG_ID_PURCHASE_RESULT = 1;
  private static final int DIALOG_ID_LAUNCH_BROWSER = 5;
  private static final int DIALOG_ID_CLOSE_APPLICATION = 6;
  private static final int DIALOG_ID_COMMON_ERROR = 7;
  private static final int DIALOG_ID_TEXT_EDIT = 8;
  private static final int DIALOG_ID_RECEIPT_RESULT = 9;
  private static final int DIALOG_ID_BAD_STORAGE_SIZE_FOR_MOVIE = 10;
  private native void softInputClosedImpl(String text);
  private native boolean purchaseFinishedImpl(int kind, String itemId, int count);
  private native void purchaseHystorySucceededToReceiveImpl(String itemId, boolean isBadId);
  private native void purchaseHystoryFailedToReceiveImpl(String itemId);
  private native void purchaseInfoSucceededToReceiveImpl(String itemId, String price);
  private native void purchaseInfoFailedToReceiveImpl(String itemId);
  private native void purchasePointSucceededToReceiveImpl(String point);
  private native void purchasePointFailedToReceiveImpl();
  private native void campaignCodeSucceededToRequestImpl(String campaignId, int status, String distCampaignId, String passCode);
  private native void campaignCodeFailedToRequestImpl(String campaignId);
  private native void movieFinishedImpl();

  /**
   * Created while the activity is constructed on the main thread, so posted runnables run there.
   * Native code calls the public methods from its own thread, and those methods use this handler
   * to show dialogs.
   */
  private final Handler handler_ = new Handler();
  /**
   * Lock held around native callbacks made from purchase dialog listeners and from the campaign
   * worker thread, so those callbacks do not run into native code at the same time.
   */
  private final Object key_ = new Object();
  private Store store_;
  private boolean isUsingGooglePlay_;
  private CampaignIssue campaignIssue_;
  private Dialog dialog_;
  private File movieTemporary_;
  private Crypto crypto_;
  private MergeFileConfig mergeFileCofig_;
  /**
   * When true, onDestroy leaves the process alive because the app is moving to another activity,
   * such as authentication, instead of exiting.
   */
  private boolean willChangeOtherActivity_;
  /**
   * Kind 0 returns the JVM's total heap and kind 1 its free heap, in bytes; any other kind returns
   * 0.
   */
  public long GetSystemInfo(final int kind) {
    switch (kind) {
    case 0:
      return Runtime.getRuntime().totalMemory();

    case 1:
      return Runtime.getRuntime().freeMemory();

    default:
      break;
    }

    return 0;
  }

  /**
   * Returns null when crypto_ was never created, which happens when onCreate leaves early, before
   * createCrypto.
   */
  public byte[] decrypt(final byte[] value) {
    if (crypto_ == null) {
      Log.print("crypto is null");
      return null;
    }
    return crypto_.decrypt(value);
  }

  public byte[] encrypt(final byte[] value) {
    if (crypto_ == null) {
      Log.print("crypto is null");
      return null;
    }
    return crypto_.encrypt(value);
  }

  /**
   * Only on one specific Build.DEVICE value does this reopen the authentication activity and
   * finish the game; on all others it only logs. willChangeOtherActivity_ is not set on this path,
   * so onDestroy still kills the process.
   */
  public void fetalErrorOccurred()
  {
    Log.print("fetal error occurred");

    if( Build.DEVICE.equals( "grouper" ) == true ) {
      authentication_.startAuthenticationActivity();
      requestFinish();
    }
  }

  public long freeSizeOfInternalStorage() {
    return freeSizeOfStorage(getFilesDir().getAbsolutePath());
  }

  public long freeSizeOfExternalStorage() {
    return freeSizeOfStorage(getExternalFilesDir(null).getAbsolutePath());
  }

  /**
   * The cache always sits on external app storage, whatever the build mode.
   */
  private static String cacheDirPath(final Context context) {
    return context.getExternalFilesDir(null).getAbsolutePath() + "/cache";
  }

  /**
   * Deletes only regular files directly inside the cache folder and keeps the folder itself. Runs
   * at the start of onCreate and after a failed movie copy.
   */
  private void clearCacheDir() {
    final File cacheDir = new File(cacheDirPath(this));
    if (cacheDir.exists()) {
      for (File file: cacheDir.listFiles()) {
        if (file.isFile()) {
          file.delete();
        }
      }
      return;
    }
  }

  /**
   * Copies up to size bytes, starting at offset in srcPath, into destPath. Each read asks for no
   * more than what is left of size, so the bytes that follow the entry are not copied. Returns
   * false after logging any exception.
   */
  private static boolean copyFile(final String destPath, final String srcPath, long offset, long size) {

    FileInputStream is = null;
    FileOutputStream os = null;
    try {
      is = new FileInputStream(srcPath);
      is.skip(offset);
      os = new FileOutputStream(destPath);
      final int BUFFER_SIZE = 1024 * 64;
      final byte[] buffer = new byte[BUFFER_SIZE];
      int readed;
      // i counts the bytes copied so far. For size 150,000 with the 65,536-byte buffer, the reads
      // ask for 65,536, then 65,536, then 150,000 − 131,072 = 18,928 bytes.
      for (int i = 0; i < size; i += readed) {
        readed = is.read(buffer, 0, (int) Math.min(BUFFER_SIZE, size - i));
        if (readed == 0) {
          break;
        }
        os.write(buffer, 0, readed);
      }
      os.flush();
      return true;
    } catch (final Exception e) {
      Log.print("failed to copy file");
      Log.print(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (final IOException e) {
          Log.print(e);
        }
      }
      if (os != null) {
        try {
          os.close();
        } catch (final IOException e) {
          Log.print(e);
        }
      }
    }

    return false;
  }

  /**
   * Takes the name after the last '/' in the path and looks it up in the merge file
   * config. It then writes that entry's bytes to filePath with "|" replaced by the cache folder.
   * Throws if Google Play is not in use, if there is no config, or if the name is not found.
   * Returns null, and clears the cache, when the copy fails.
   */
  private String copyMovie(final String filePath) {
    if (!isUsingGooglePlay_) {
      throw new RuntimeException("not using GP");
    }
    if (mergeFileCofig_ == null) {
      throw new RuntimeException("mergeFileConfig is null");
    }

    // For "movie/op.mp4", lastIndexOf returns 5, begin is 6 and fileName is "op.mp4". A path with
    // no slash gives begin 0, so the whole path is used as the name.
    final int begin = filePath.lastIndexOf("/") + 1;
    final String fileName = filePath.substring(begin == -1 ? 0 : begin);

    final MergeFileConfig.Entry entry = mergeFileCofig_.find(fileName);
    if (entry == null) {
      throw new RuntimeException("entry not found : " + fileName);
    }

    final String cacheDirPath = cacheDirPath(this);
    // The result of mkdirs is not checked; if the folder is missing, opening the output fails
    // inside copyFile and the copy returns false.
    new File(cacheDirPath).mkdirs();

    // Every "|" in the requested path is replaced by the cache folder path, so "|/op.mp4" becomes
    // the cache folder followed by "/op.mp4".
    final String retval = filePath.replace("|", cacheDirPath);
    // All movies come from one merged file, and the entry's offset and size select this movie's
    // bytes within it.
    final String srcPath = mergeFileCofig_.filePath();
    if (!copyFile(retval, srcPath, entry.offset, entry.size)) {
      Log.print("failt to copy file. out : " + retval + ", in : " + srcPath + ", offset : " + entry.offset + ", size : " + entry.size);
      clearCacheDir();
      return null;
    }

    return retval;
  }

  /**
   * The movie case reads the "result" extra without checking data for null. BACK_KEY_PUSHED, the
   * user's confirmed close, ends the game; otherwise native code is told the movie finished. Either
   * way the temporary movie copy is deleted.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    switch (requestCode) {
    case REQUEST_CODE_MOVIE_PLAYER_ACTIVITY:
    {
      final Serializable obj = data.getSerializableExtra("result");
      if (obj == null) {
        throw new RuntimeException("result not found");
      }
      final MoviePlayerActivity.Result result = (MoviePlayerActivity.Result)obj;
      if (result == MoviePlayerActivity.Result.BACK_KEY_PUSHED) {
        requestFinish();
      } else {
        movieFinishedImpl();
        // Cleared only on a normal finish; after a confirmed back press the game is already
        // finishing.
        didInvokeMoviePlayer_ = false;
      }

      if (movieTemporary_ != null) {
        movieTemporary_.delete();
      }
    }
    break;

    // Store results come back with the request code passed to factory.initialize in onCreate. The
    // restart check mirrors the one in onCreate, because a process recreated by the system starts
    // with the static flag false.
    case REQUEST_CODE_STORE:
    if (!didStartFromOtherActivity_) {
      Log.print("restart detected. back to startup Activity");
      willChangeOtherActivity_ = true;
      authentication_.startAuthenticationActivity();
      requestFinish();
      return;
    }
    if (store_ != null) {
      store_.onActivityResult(requestCode, resultCode, data);
    }
    break;

    default:
      break;
    }
  }

  private static final int REQUEST_CODE_MOVIE_PLAYER_ACTIVITY = 0;
  private static final int REQUEST_CODE_STORE = 1000;

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    Log.print("onConfigurationChanged");
    // Re-applies the fixed locale on every configuration change, as onCreate and onResume also do,
    // so the game keeps the same language.
    LocaleConfig.INSTANCE.fixLocale(this);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Log.print("onCreate begin");

    LocaleConfig.INSTANCE.fixLocale(this);

    // Loaded before any early exit, because even those exits call requestFinish, which calls the
    // native willDestroyImpl.
    System.loadLibrary("bale");

    Log.print( "device : " + Build.DEVICE );

    // Every early exit calls super.onCreate before finishing, because Android throws if an
    // Activity's onCreate returns without calling super.
    if (supressStarting_) {
      Log.print("detected to supress starting. finish");
      super.onCreate(savedInstanceState);
      requestFinish();
      return;
    }

    // Removes movie copies left in the cache by an earlier run.
    clearCacheDir();

    final Factory factory = createFactoryFromExtra(getIntent());
    if (factory == null) {
      throw new RuntimeException("failed to create Factory");
    }
    // REQUEST_CODE_STORE is handed over so that store screens return through the store case of
    // onActivityResult.
    if (!factory.initialize(this, REQUEST_CODE_STORE)) {
      throw new RuntimeException("failed to initialize Factory");
    }

    authentication_ = factory.createAuthentication();
    if (authentication_ == null) {
      throw new RuntimeException("failed to create Authentication");
    }
    // Setting willChangeOtherActivity_ stops onDestroy from killing the process while the
    // authentication activity takes over.
    if (!authentication_.authenticate()) {
      Log.print("failed to authenticate. will finish");
      super.onCreate(savedInstanceState);
      willChangeOtherActivity_ = true;
      authentication_.startAuthenticationActivity();
      requestFinish();
      return;
    }
    // The flag is static, so it is false in a process that Android recreated straight into this
    // activity without going through a launcher.
    if (!didStartFromOtherActivity_) {
      Log.print("restart detected. back to startup Activity");
      super.onCreate(savedInstanceState);
      willChangeOtherActivity_ = true;
      authentication_.startAuthenticationActivity();
      requestFinish();
      return;
    }

    store_ = factory.createStore();
    if (store_ == null) {
      throw new RuntimeException("failed to create Store");
    }
    store_.listener(this);
    // This decides whether a merge file config is required below and whether playMovie copies
    // movies into the cache.
    isUsingGooglePlay_ = store_.usingGooglePlay();

    crypto_ = factory.createCrypto();
    if (crypto_ == null) {
      throw new RuntimeException("failed to create Crypto");
    }

    campaignIssue_ = factory.createCampaignIssue();
    if (campaignIssue_ == null) {
      throw new RuntimeException("failed to create CampaignIssue");
    }
    mergeFileCofig_ = factory.mergeFileConfig();
    if (isUsingGooglePlay_ && mergeFileCofig_ == null) {
      throw new RuntimeException("mergeFileConfig is NULL. necessary GP version");
    }

    // Disabling encryption is accepted only in non-release builds.
    final boolean isEncryptionDisable = getIntent().getBooleanExtra(extraKey_isEncryptionDisable_, false);
    if (BuildMode.CURRENT_MODE == BuildMode.RELEASE && isEncryptionDisable) {
      throw new RuntimeException("disable encryption is only debug mode");
    }
    // The language comes from the fixed locale, not the device default. The last flag is true for
    // two specific Build.DEVICE values.
    if (!onCreateImpl(
        LocaleConfig.INSTANCE.fixedLocale().getLanguage(),
        isEncryptionDisable,
        isUsingGooglePlay_,
        factory.createFileFactory(),
        mergeFileCofig_,
        Build.DEVICE.equals( "grouper" ) || Build.DEVICE.equals( "N-04E" ))) {
      throw new RuntimeException("failed to onCreateImpl(return false)");
    }

    // NativeActivity starts its own native side in super.onCreate, so on the success path this
    // comes after onCreateImpl has received its configuration.
    super.onCreate(savedInstanceState);
    Log.print("onCreate end");
  }

  /**
   * The extra holds a Class object, which is instantiated through its no-argument constructor. A
   * failure there, or a class that is not a Factory, is logged and returns null, and onCreate then
   * throws.
   */
  private static Factory createFactoryFromExtra(final Intent intent) {
    final Serializable extra = intent.getSerializableExtra(extraKey_Factory_);
    if (extra == null) {
      Log.print("failed to find <Factory> in serializable extra");
      return null;
    }

    final Class<?> factoryClass = (Class<?>)extra;
    try {
      return (Factory)factoryClass.newInstance();
    } catch (final Exception e) {
      Log.print("failed to create Factory");
      Log.print(e);
      return null;
    }
  }

  /**
   * Builds each dialog from its ID and bundle, using a centered TextView as the message. Every
   * listener clears dialog_ and calls removeDialog, because Android caches a dialog by ID. Without
   * removal, the next showDialog would reuse the old dialog and ignore the new bundle.
   */
  private Dialog createDialogImpl(final int dialogId, final Bundle bundle) {
    final TextView textView = new TextView(this);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);

    DefaultActivity.setDefaultFontSize(textView);

    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(textView);
    switch (dialogId) {
    case DIALOG_ID_PURCHASE_CONFIRMATION: {
      if (bundle == null) {
        throw new NullPointerException("bundle is null");
      }
      final String itemId = bundle.getString("itemId");
      if (itemId == null) {
        throw new IllegalArgumentException("itemId not found");
      }
      final int count = bundle.getInt("count");
      // getInt returns 0 for a missing key, so 0 is treated as absent; requestPurchase already
      // rejects counts below 1.
      if (count == 0) {
        throw new IllegalArgumentException("count not found");
      }
      final ConsumableItem item = ConsumableItem.from(itemId);
      if (item == null) {
        throw new RuntimeException("unknown item ID");
      }
      final String itemName = getResources().getString(item.NEME_RESOURCE_ID);
      textView.setText(getResources().getString(R.string.purchase_confirmation, itemName));
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
          // Native callbacks in these listeners take key_ so they cannot overlap with callbacks
          // from the campaign worker thread.
          synchronized (key_) {
            // A request the store refuses is reported to native code as CANCELLED.
            // Otherwise the request is remembered so the focus handler can follow it.
            if (!store_.requestPurchase(itemId, count)) {
              Log.print("request not receipt");
              purchaseFinishedImpl(Store.PurchaseResult.CANCELLED.ordinal(), itemId, count);
            } else {
              purchaseRequested_ = new PurchaseSwap(itemId, count);
            }
          }
        }
      });
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
          synchronized (key_) {
            // Declining the confirmation is reported to native code as CANCELLED, just like a
            // request the store refuses.
            purchaseFinishedImpl(Store.PurchaseResult.CANCELLED.ordinal(), itemId, count);
          }
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(final DialogInterface dialog) {
          dialog_ = null;
          removeDialog(dialogId);
          synchronized (key_) {
            purchaseFinishedImpl(Store.PurchaseResult.CANCELLED.ordinal(), itemId, count);
          }
        }
      });
      break;
    }

    case DIALOG_ID_PURCHASE_RESULT: {
      if (bundle == null) {
        throw new NullPointerException("bundle is null");
      }
      final Store.PurchaseResult result = (Store.PurchaseResult) bundle.getSerializable("result");
      if (result == null) {
        throw new IllegalArgumentException("result not found");
      }
      // The message comes from the result value's own string resource.
      textView.setText(result.TEXT_RESOURCE_ID);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
        }
      });

     builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
       @Override public void onCancel(final DialogInterface dialog) {
         dialog_ = null;
          removeDialog(dialogId);
        }
      });
      break;
    }

    case DIALOG_ID_RECEIPT_RESULT: {
      // This case reads the bundle without a null check; every caller in this class supplies one.
      final Store.ReceiptResult receiptResult = (Store.ReceiptResult) bundle.getSerializable("receiptResult");
      if (receiptResult == null) {
        throw new IllegalArgumentException("receiptResult not found");
      }
      // Removes any close-confirmation dialog so it does not stay behind this one. BAD_SESSION
      // only dismisses; every other receipt result finishes the game.
      removeDialog(DIALOG_ID_CLOSE_APPLICATION);
      textView.setText(receiptResult.TEXT_RESOURCE_ID);
      if (receiptResult == Store.ReceiptResult.BAD_SESSION) {
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog_ = null;
            removeDialog(dialogId);
          }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public void onCancel(final DialogInterface dialog) {
            dialog_ = null;
            removeDialog(dialogId);
          }
        });
      } else {
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog_ = null;
            removeDialog(dialogId);
            requestFinish();
          }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override public void onCancel(final DialogInterface dialog) {
            dialog_ = null;
            removeDialog(dialogId);
            requestFinish();
          }
        });
      }
      break;
    }

    case DIALOG_ID_LAUNCH_BROWSER: {
      if (bundle == null) {
        throw new NullPointerException("bundle is null");
      }
      final String message = bundle.getString("message");
      if (message == null) {
        throw new IllegalArgumentException("message not found");
      }
      final String url = bundle.getString("url");
      if (url == null) {
        throw new IllegalArgumentException("url not found");
      }
      // getBoolean returns false for a missing key, which makes the dialog non-cancellable.
      final boolean enableToCancell = bundle.getBoolean("enableToCancell");
      textView.setText(message);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          // Opens the URL with ACTION_VIEW and then finishes the game.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          dialog_ = null;
          removeDialog(dialogId);
          requestFinish();
        }
      });
      if (enableToCancell) {
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            dialog_ = null;
            removeDialog(dialogId);
          }
        });
      }

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(final DialogInterface dialog) {
          // When the dialog is cancellable, back just dismisses it. Otherwise back acts like OK:
          // it opens the URL and finishes the game.
          if (enableToCancell) {
            dialog_ = null;
            removeDialog(dialogId);
            return;
          }
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          dialog_ = null;
          removeDialog(dialogId);
          requestFinish();
        }
      });
      break;
    }

    case DIALOG_ID_CLOSE_APPLICATION: {
      // Confirmation shown after a back key press; OK finishes the game, while Cancel or back keep
      // playing.
      textView.setText(R.string.will_close_application);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
          requestFinish();
        }
      });
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(final DialogInterface dialog) {
          dialog_ = null;
          removeDialog(dialogId);
        }
      });
      break;
    }

    case DIALOG_ID_COMMON_ERROR: {
      // Every way of closing this dialog finishes the game.
      textView.setText(R.string.bad_connection);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
          requestFinish();
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(final DialogInterface dialog) {
          dialog_ = null;
          removeDialog(dialogId);
          requestFinish();
        }
      });
      break;
    }

    case DIALOG_ID_TEXT_EDIT: {
      // The second setView replaces the message TextView with an input field. Native code receives
      // the typed text on OK and on back alike, so it always gets a string, which may be empty.
      final EditText editText = new EditText(this);
      builder.setView(editText);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
          softInputClosedImpl(editText.getText().toString());
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(final DialogInterface dialog) {
          dialog_ = null;
          removeDialog(dialogId);
          softInputClosedImpl(editText.getText().toString());
        }
      });
      break;
    }

    case DIALOG_ID_BAD_STORAGE_SIZE_FOR_MOVIE: {
      // Both ways out tell native code that the movie finished, so the game carries on without
      // playing it.
      textView.setText(R.string.bad_storage_size_for_movie);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(final DialogInterface dialog, final int which) {
          dialog_ = null;
          removeDialog(dialogId);
          movieFinishedImpl();
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(final DialogInterface dialog) {
          dialog_ = null;
          removeDialog(dialogId);
          movieFinishedImpl();
        }
      });
      break;
    }

    default: {
      return null;
    }
    }

    return builder.create();
  }

  /**
   * dialog_ keeps the dialog that is showing, so onResume can hide it and a later focus gain can
   * show it again.
   */
  @Override protected Dialog onCreateDialog(final int id, final Bundle args) {
    dialog_ = DefaultActivity.setDefaultDialogParameter(createDialogImpl(id, args));
    return dialog_;
  }

  /**
   * The store is torn down first, then the native side after super.onDestroy. Unless another
   * activity is taking over, the process is killed, which also resets every static flag for the
   * next launch.
   */
  @Override
  protected void onDestroy() {
    Log.print("onDestroy");

    if (store_ != null) {
      store_.onDestroy();
      store_ = null;
    }
    super.onDestroy();
    onDestroyImpl();
    if (!willChangeOtherActivity_) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  /**
   * Returns true for every key except volume, so default key-down handling never runs for them;
   * the back key is handled in onKeyUp.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  @Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    return true;
  }

  @Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    return true;
  }

  /**
   * Every key release goes to native code first. For back, ChkSystemButton decides whether the
   * close confirmation appears; otherwise the key goes to the default handling.
   */
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    onSystemButton(keyCode);

    switch(keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        return super.onKeyUp(keyCode,event);

      case KeyEvent.KEYCODE_BACK:
      {
        if(ChkSystemButton(keyCode)) {
          //終了確認ダイアログを表示する
          showDialog(DIALOG_ID_CLOSE_APPLICATION, null);
        } else {
          super.onKeyUp(keyCode, event);
        }
      }
    }
    return true;
  }

  @Override public void onLowMemory() {
    Log.print("onLowMemory");

    super.onLowMemory();
  }

  @Override protected void onPause() {
    Log.print("onPause");

    if (store_ != null) {
      store_.onPause();
    }
    super.onPause();
  }

  @Override protected void onResume() {
    Log.print("onResume");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onResume();
    if (store_ != null) {
      store_.onResume();
    }
    // The dialog is hidden here and shown again in onWindowFocusChanged once the window regains
    // focus.
    if (dialog_ != null) {
      dialog_.hide();
    }
  }

  @Override protected void onStart() {
    Log.print("onStart");

    super.onStart();
  }

  @Override protected void onStop() {
    Log.print("onStop");

    super.onStop();
  }

  /**
   * Tracks a purchase across focus changes. The first focus loss after an accepted request moves
   * it into purchaseContinue_. A second focus loss with no result in between drops it; outside
   * Google Play it is also reported as CANCELLED. purchaseFinished clears both slots whenever the
   * store reports a result.
   */
  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    if (!hasFocus && purchaseRequested_ != null) {
      purchaseContinue_ = new PurchaseSwap(purchaseRequested_);
      purchaseRequested_ = null;
    } else if (!hasFocus && purchaseContinue_ != null) {
      if (!isUsingGooglePlay_) {
        purchaseFinishedImpl(Store.PurchaseResult.CANCELLED.ordinal(), purchaseContinue_.id, purchaseContinue_.count);
      }
      purchaseContinue_ = null;
    }

    if (hasFocus && dialog_ != null) {
      dialog_.show();
    }

    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * Marks the process as finishing and tells native code it will be destroyed, with finishing
   * true, before finish(). Several dialog and lifecycle paths call this, and each call reaches
   * native code again.
   */
  public void requestFinish() {
    Log.print("finish requested");
    isFinishRequested_ = true;

    willDestroyImpl(true);

    // finish
    finish();
  }

  /**
   * Returns true as soon as the worker thread starts; results arrive later, on that thread. A
   * response gives one success callback per campaign in its list. A null response gives one
   * failure callback. The outer lock covers only the thread's creation.
   */
  public boolean requestCampaignCode(final String url, final String campaignId) {
    if (url == null) {
      Log.print("url is null");
      return false;
    }

    if (campaignId == null) {
      Log.print("campaignId is null");
      return false;
    }

    synchronized (key_) {

      new Thread(new Runnable() {
        @Override public void run() {
          final CampaignIssue.Responce result = campaignIssue_.issue(url, campaignId);
          if (result != null) {
            Log.print("succeeded to issue campaign code");
            synchronized (key_) {
              for (final CampaignIssue.Responce.Campaign campaign: result.campaignList()) {
                campaignCodeSucceededToRequestImpl(campaignId, campaign.status.ordinal(), campaign.distCampaignId, campaign.passCode);
              }
            }
            return;
          }

          Log.print("failed to issue campaign code");
          synchronized (key_) {
            campaignCodeFailedToRequestImpl(campaignId);
          }
        }
      }).start();


      return true;
    }
  }

  /**
   * For any non-null URL this returns true once the dialog is queued. The dialog is cancellable,
   * and OK opens the browser and finishes the game.
   */
  public boolean launchBrowser(final String url) {
    if (url == null) {
      Log.print("url is null");
      return false;
    }

    handler_.post(new Runnable() {
      @Override public void run() {
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("message", getResources().getString(R.string.open_browser_and_finish));
        bundle.putBoolean("enableToCancell", true);
        showDialog(DIALOG_ID_LAUNCH_BROWSER, bundle);
      }
    });
    return true;
  }

  /**
   * Checks are made on the caller's thread, so the confirmation dialog only ever receives a known
   * item and a count of at least 1. True means the dialog was queued, not that anything was
   * bought.
   */
  public boolean requestPurchase(final String id, final int count) {

    if (store_ == null) {
      Log.print("store is null");
      return false;
    }

    if (id == null || id.isEmpty()) {
      Log.print("id is null or empty");
      return false;
    }

    if (count < 1) {
      Log.print("count < 1");
      return false;
    }

    if (ConsumableItem.from(id) == null) {
      Log.print("unknown item ID");
      return false;
    }

    handler_.post(new Runnable() {
      @Override public void run() {
        final Bundle bundle = new Bundle();
        bundle.putString("itemId", id);
        bundle.putInt("count", count);
        showDialog(DIALOG_ID_PURCHASE_CONFIRMATION, bundle);
      }
    });
    return true;
  }

  public boolean requestPurchaseHystory(final String id) {
    if (store_ == null) {
      Log.print("store is null");
      return false;
    }

    if (id == null || id.isEmpty()) {
      Log.print("id is null or empty");
      return false;
    }

    return store_.requestPurchaseHystory(id);
  }

  /**
   * Unlike requestPurchaseHystory, this passes the id to the store without checking it for null or
   * empty.
   */
  public boolean requestPurchaseInfo(final String id) {
    if (store_ == null) {
      Log.print("store is null");
      return false;
    }

    return store_.requestPurchaseInfo(id);
  }

  public boolean requestPurchasePoint() {
    if (store_ == null) {
      Log.print("store is null");
      return false;
    }

    return store_.requestPurchasePoint();
  }

  /**
   * Returns the Configuration.orientation constant, such as ORIENTATION_PORTRAIT (1) or
   * ORIENTATION_LANDSCAPE (2).
   */
  public int screenOrientation()
  {
    return getResources().getConfiguration().orientation;
  }

  /**
   * The text is passed back later through softInputClosedImpl when the edit dialog closes.
   */
  public void showSoftInput() {
    handler_.post(new Runnable() {
      @Override public void run() {
        showDialog(DIALOG_ID_TEXT_EDIT, null);
      }
    });
  }

  /**
   * Clears both pending-purchase slots so onWindowFocusChanged does not report this purchase a
   * second time. Native code always gets the result. A dialog is shown only for results other than
   * CANCELLED and SUCCEEDED. The return value is whatever native code returns.
   */
  @Override
  public boolean purchaseFinished(final Store.PurchaseResult result, final String itemId, final int count) {

    purchaseContinue_ = null;
    purchaseRequested_ = null;
    Log.print("purchase finished." + " result : " + result.toString() + ", itemId : " + itemId + ", count : " + count);
    final boolean retval = purchaseFinishedImpl(result.ordinal(), itemId, count);

    if (result != Store.PurchaseResult.CANCELLED && result != Store.PurchaseResult.SUCCEEDED) {
      handler_.post(new Runnable() {
        @Override public void run() {
          final Bundle bundle = new Bundle();
          bundle.putSerializable("result", result);
          showDialog(DIALOG_ID_PURCHASE_RESULT, bundle);
        }
      });
    }
    return retval;
  }

  @Override
  public void purchaseHystoryFailedToReceive(final String itemId, final Store.ReceiptResult result) {
    // BAD_SESSION informs native code and also shows a dialog that only dismisses. BAD_ID and
    // SUCCESS end here without a native call. Any other result shows a dialog whose dismissal
    // finishes the game.
    if (result == Store.ReceiptResult.BAD_SESSION) {
      purchaseHystoryFailedToReceiveImpl(itemId);
    }

    if (result == Store.ReceiptResult.BAD_ID || result == Store.ReceiptResult.SUCCESS) {
      return;
    }

    handler_.post(new Runnable() {
      @Override public void run() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("receiptResult", result);
        showDialog(DIALOG_ID_RECEIPT_RESULT, bundle);
      }
    });
  }

  @Override
  public void purchaseHystorySucceededToReceive(String itemId, boolean isBadId) {
    purchaseHystorySucceededToReceiveImpl(itemId, isBadId);
  }

  @Override
  public void purchaseInfoFailedToReceive(final String itemId, final Store.ReceiptResult result)
  {
    // Same rule as purchaseHystoryFailedToReceive, applied to price info requests.
    if( result == Store.ReceiptResult.BAD_SESSION ) {
      purchaseInfoFailedToReceiveImpl( itemId );
    }

    if( result == Store.ReceiptResult.BAD_ID || result == Store.ReceiptResult.SUCCESS ) { return; }

    handler_.post( new Runnable() {
      @Override
      public void run() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable( "receiptResult", result );
        showDialog( DIALOG_ID_RECEIPT_RESULT, bundle );
      }
    } );
  }

  @Override
  public void purchaseInfoSucceededToReceive(String itemId, String info)
  {
    purchaseInfoSucceededToReceiveImpl(itemId, info);
  }

  @Override
  public void purchasePointFailedToReceive( final Store.ReceiptResult result )
  {
    // Same rule as purchaseHystoryFailedToReceive, applied to point balance requests.
    if( result == Store.ReceiptResult.BAD_SESSION ) {
      purchasePointFailedToReceiveImpl();
    }

    if( result == Store.ReceiptResult.BAD_ID || result == Store.ReceiptResult.SUCCESS ) { return; }

    handler_.post( new Runnable() {
      @Override
      public void run() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable( "receiptResult", result );
        showDialog( DIALOG_ID_RECEIPT_RESULT, bundle );
      }
    } );
  }

  @Override
  public void purchasePointSucceededToReceive(String point)
  {
    purchasePointSucceededToReceiveImpl(point);
  }

  /**
   * The store's support report is ignored.
   */
  @Override
  public void purchaseSupported( final boolean isSupported) {
  }

  /**
   * The store chooses the message and whether the user may cancel; OK always opens the URL and
   * finishes the game.
   */
  @Override
  public void storeNeedsLaunchBrowser(final String url, final String message, final boolean enableToCancell) {
    handler_.post(new Runnable() {
      @Override public void run() {
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("message", message);
        bundle.putBoolean("enableToCancell", enableToCancell);
        showDialog(DIALOG_ID_LAUNCH_BROWSER, bundle);
      }
    });
  }

  /**
   * Sets the movie flag before anything else. When a merge file is in use, the movie is first
   * copied into the cache. If that copy fails, a storage dialog is queued and true is still
   * returned; native code then learns of the end through movieFinishedImpl when that dialog
   * closes.
   */
  public boolean playMovie(final String filePath, final boolean isLoop) {
    if (filePath == null) {
      Log.print("filePath is null");
      return false;
    }

    didInvokeMoviePlayer_ = true;
    // Null when authentication was never created; otherwise the authentication activity class is
    // handed to the player.
    Class authenticationActivityClass = authentication_ == null ? null : authentication_.authenticationActivityClass();

    final String path;
    if (isUsingGooglePlay_ && mergeFileCofig_ != null) {
      path = copyMovie(filePath);
      if (path == null) {
        Log.print("failed to copy movie : " + path);
        handler_.post(new Runnable() {
          @Override public void run() {
            showDialog(DIALOG_ID_BAD_STORAGE_SIZE_FOR_MOVIE, null);
          }
        });
        return true;
      }
      // Kept so onActivityResult can delete the copy once the player returns.
      movieTemporary_ = new File(path);
    } else {
      path = filePath;
    }

    MoviePlayerActivity.startActivityForResult(this, REQUEST_CODE_MOVIE_PLAYER_ACTIVITY, path, isLoop, LocaleConfig.INSTANCE.fixedLocale(), authenticationActivityClass);
    // A 0, 0 transition switches to the player with no animation.
    overridePendingTransition(0, 0);
    return true;
  }
}
