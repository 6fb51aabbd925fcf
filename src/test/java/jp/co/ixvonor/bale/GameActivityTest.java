/*
 * Robolectric tests of the calls the engine makes into GameActivity, once the game has started
 * through LoginActivity's Start button and the debug build's ConfigChooserActivity. Before each
 * test, setUp resets the process flags, gives 100000 free blocks of 4096 bytes and places the
 * expansion file. Device.Engine collects the engine's printed calls, so assertions read arguments
 * such as the PurchaseResult ordinal in purchaseFinishedImpl. IabHelper test hooks control what
 * the store answers. Dialogs are answered through Device.ok and Device.click.
 */
package jp.co.ixvonor.bale;

import static jp.co.ixvonor.bale.Device.button;
import static jp.co.ixvonor.bale.Device.dialog;
import static jp.co.ixvonor.bale.Device.dialogText;
import static jp.co.ixvonor.bale.Device.idle;
import static jp.co.ixvonor.bale.Device.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.ixvonor.android.billing.util.IabHelper;
import jp.co.ixvonor.android.billing.util.SkuDetails;
import jp.co.ixvonor.bale.gp.FactoryImpl;
import jp.co.ixvonor.bale.gp.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * The engine's calls into GameActivity, once the game runs as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  /**
   * The store ID of ConsumableItem.HIDEN15. Its confirmation dialog is expected to name "15 Sub
   * Rosa Skills".
   */
  private static final String ITEM = "hiden15";

  /**
   * As a Rule, Engine redirects System.out before each test and restores it after, so only this
   * test's engine lines are caught.
   */
  @Rule public final Device.Engine engine = new Device.Engine();

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // Resets GameActivity's static flags, which would otherwise carry over between tests run in
    // the same JVM.
    Device.freshProcess();
    // 100000 × 4096 = 409,600,000 free bytes on each storage. startGame expects Start to lead to
    // the chooser, not to the bad-internal-storage dialog.
    Device.freeSpace(app, 100000);
    // With the expansion file present, hasAllResourceFiles is true, so Start goes to the game
    // instead of ConfirmationActivityEx. The movie tests also copy out of this file.
    Device.placeExpansionFile(app);
  }

  /** Login, Start, the debug build's chooser, start game. */
  private GameActivity startGame() {
    final LoginActivity login = Device.start(LoginActivity.class,
                                             app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    // A click only records the intent it would start; nothing is launched until the next step
    // builds the activity.
    button(login.findViewById(android.R.id.content), "Start").performClick();
    // Robolectric does not launch started activities itself, so each step builds the next activity
    // from the intent the previous one recorded.
    final ConfigChooserActivity chooser = Device.start(ConfigChooserActivity.class, shadowOf(login).getNextStartedActivity());
    // "start game" is the button that passes isEncryptionDisable as false.
    button(chooser.findViewById(android.R.id.content), "start game").performClick();
    final GameActivity game = Device.start(GameActivity.class, shadowOf(chooser).getNextStartedActivity());
    // Runs the main-looper work the game posted while starting.
    idle();
    // Clears the starts recorded during launch, so getNextStartedActivity in a test sees only what
    // the game itself starts.
    shadowOf(app).clearNextStartedActivities();
    return game;
  }

  /** A game whose store has finished its setup, which needs a Google account. */
  private GameActivity startGameWithAccount() {
    Device.googleAccount(app);
    return startGame();
  }

  private static String text(final Context context, final int id, final Object... args) {
    // Formats a string resource with args, as the dialogs do.
    return context.getString(id, args);
  }

  @Test
  public void restartWithoutTheLauncherGoesBackToLogin() {
    // "Factory" is ConfigChooserActivity's extra key. Building GameActivity directly skips the
    // launcher path.
    final Intent intent = new Intent(app, GameActivity.class).putExtra("Factory", FactoryImpl.class);
    final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
    final GameActivity game = controller.get();

    // The restart is an alarm whose PendingIntent carries an intent for LoginActivity.
    final ShadowAlarmManager.ScheduledAlarm alarm =
      shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    assertEquals(LoginActivity.class.getName(),
                 shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    assertTrue(game.isFinishing());
    // The engine is never created, but it is still told willDestroyImpl(true).
    assertTrue(engine.calls("onCreateImpl").isEmpty());
    assertEquals(List.of("willDestroyImpl(true)"), engine.calls("willDestroyImpl"));
    // Control passes to the login screen, so the finished game leaves the process alive.
    controller.destroy();
    assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  @Test
  public void purchaseEndsCancelledUnpaidAndSucceededPaid() {
    final GameActivity game = startGameWithAccount();
    // With no payment prepared, confirming ends in ordinal 0, CANCELLED.
    assertTrue(game.requestPurchase(ITEM, 1));
    idle();
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.purchase_confirmation, "15 Sub Rosa Skills")));
    ok();
    assertEquals(List.of("purchaseFinishedImpl(0, hiden15, 1)"), engine.await("purchaseFinishedImpl"));

    // Makes the next purchase paid, so its result is ordinal 1, SUCCEEDED.
    IabHelper.testPayNextPurchase();
    game.requestPurchase(ITEM, 1);
    idle();
    ok();
    idle();
    // The engine's calls accumulate, so the first result is still in the list.
    assertEquals(List.of("purchaseFinishedImpl(0, hiden15, 1)", "purchaseFinishedImpl(1, hiden15, 1)"),
                 engine.calls("purchaseFinishedImpl"));
  }

  @Test
  public void purchaseCancelAndBadResults() {
    final GameActivity game = startGameWithAccount();
    game.requestPurchase(ITEM, 1);
    idle();
    // The negative button of the confirmation dialog reports CANCELLED right away, with no
    // waiting.
    Device.click(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(List.of("purchaseFinishedImpl(0, hiden15, 1)"), engine.calls("purchaseFinishedImpl"));

    // Offline: the store reports a bad connection, and the result dialog tells the user.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    game.requestPurchase(ITEM, 1);
    idle();
    ok();
    // The result arrives from the store in the background, so the test waits for both the second
    // call and the result dialog.
    Device.idleUntil(() -> engine.calls("purchaseFinishedImpl").size() == 2 && dialog() != null);
    // Ordinal 2 is BAD_CONNECTION.
    assertEquals("purchaseFinishedImpl(2, hiden15, 1)", engine.calls("purchaseFinishedImpl").get(1));
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.bad_connection)));
  }

  @Test
  public void purchaseRefusals() {
    final GameActivity game = startGameWithAccount();
    // An unknown ID, a zero count and an empty ID are each refused at once: false is returned and
    // no dialog opens.
    assertFalse(game.requestPurchase("unknown", 1));
    assertFalse(game.requestPurchase(ITEM, 0));
    assertFalse(game.requestPurchase("", 1));
    idle();
    assertNull(dialog());

    // The store buys one at a time: it refuses two, which the engine hears as cancelled.
    assertTrue(game.requestPurchase(ITEM, 2));
    idle();
    ok();
    idle();
    // The count of 2 reaches the engine unchanged.
    assertEquals(List.of("purchaseFinishedImpl(0, hiden15, 2)"), engine.calls("purchaseFinishedImpl"));
  }

  @Test
  public void purchaseInfoGivesThePriceOrTheReceiptDialog() {
    // The details are registered before startGameWithAccount. Their price string is what the
    // engine receives as info.
    IabHelper.testAddSkuDetails(new SkuDetails(ITEM, "inapp", "$0.99", "15 Sub Rosa Skills", "skills"));
    GameActivity game = startGameWithAccount();
    assertTrue(game.requestPurchaseInfo(ITEM));
    assertEquals(List.of("purchaseInfoSucceededToReceiveImpl(hiden15, $0.99)"),
                 engine.await("purchaseInfoSucceededToReceiveImpl"));

    // No details for this item: a bad connection, and the dialog ends the game.
    assertTrue(game.requestPurchaseInfo("hiden30"));
    Device.idleUntil(() -> dialog() != null);
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.bad_connection)));
    ok();
    // OK on this receipt dialog finishes the game.
    assertTrue(game.isFinishing());
  }

  @Test
  public void purchaseInfoWithoutAccountShowsBadAccount() {
    final GameActivity game = startGame();
    assertTrue(game.requestPurchaseInfo(ITEM));
    Device.idleUntil(() -> dialog() != null);
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.bad_account)));
    // Without an account, only the dialog reports the failure; the engine gets no failure call.
    assertTrue(engine.calls("purchaseInfoFailedToReceiveImpl").isEmpty());
  }

  @Test
  public void receiptDialogKeepsTheGameOnlyForBadSession() {
    final GameActivity game = startGame();
    // Calls the listener directly, as the store would. The engine is told only the item ID.
    game.purchaseInfoFailedToReceive(ITEM, Store.ReceiptResult.BAD_SESSION);
    idle();
    assertEquals(List.of("purchaseInfoFailedToReceiveImpl(hiden15)"), engine.calls("purchaseInfoFailedToReceiveImpl"));
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.bad_session)));
    ok();
    // After BAD_SESSION, OK leaves the game running.
    assertFalse(game.isFinishing());

    game.purchaseInfoFailedToReceive(ITEM, Store.ReceiptResult.BAD_ID);
    idle();
    // BAD_ID's text is the empty string, and no dialog appears.
    assertNull(dialog());
  }

  @Test
  public void purchaseHistoryIsNone() {
    final GameActivity game = startGame();
    assertTrue(game.requestPurchaseHystory(ITEM));
    // History comes back as succeeded, with isBadId false.
    assertEquals(List.of("purchaseHystorySucceededToReceiveImpl(hiden15, false)"),
                 engine.await("purchaseHystorySucceededToReceiveImpl"));
  }

  @Test
  public void purchasePointIsNotOffered() {
    // requestPurchasePoint returns false.
    assertFalse(startGame().requestPurchasePoint());
  }

  @Test
  public void campaignCodeIsRefusedInTheGooglePlayBuild() throws Exception {
    final GameActivity game = startGame();
    final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
    final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    // The refusal escapes as an uncaught exception. The handler records it, and finally restores
    // the original so later tests keep the usual handler.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
    try {
      // The request itself still returns true; the refusal comes afterwards.
      assertTrue(game.requestCampaignCode("https://campaign.example/issue", "campaign1"));
      Device.idleUntil(() -> thrown.get() != null);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(original);
    }
    assertEquals(UnsupportedOperationException.class, thrown.get().getClass());
    assertTrue(engine.calls().toString(), engine.calls("campaignCodeSucceededToRequestImpl").isEmpty());
  }

  @Test
  public void browserOpensTheUrlAndEndsTheGameOrIsCancelled() {
    final GameActivity game = startGame();
    assertTrue(game.launchBrowser("https://example.com/news"));
    idle();
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.open_browser_and_finish)));
    // The negative button cancels: no browser is started and the game goes on.
    Device.click(DialogInterface.BUTTON_NEGATIVE);
    assertNull(shadowOf(game).getNextStartedActivity());
    assertFalse(game.isFinishing());

    // With enableToCancell false, the dialog offers no negative button.
    game.storeNeedsLaunchBrowser("https://example.com/store", "Update the app", false);
    idle();
    assertFalse(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    ok();
    // OK opens the URL with ACTION_VIEW, finishes the game and tells the engine
    // willDestroyImpl(true).
    final Intent browser = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://example.com/store", browser.getDataString());
    assertTrue(game.isFinishing());
    assertEquals(List.of("willDestroyImpl(true)"), engine.calls("willDestroyImpl"));
  }

  /** playMovie as the engine calls it: "|" stands for the cache folder. */
  private static ShadowActivity.IntentForResult playMovie(final GameActivity game, final String name, final boolean enableSkipButton) {
    // The engine's path puts "|" where the cache folder goes. The movie player is started for a
    // result.
    assertTrue(game.playMovie("|/" + name, enableSkipButton));
    return shadowOf(game).getNextStartedActivityForResult();
  }

  private static void returnMovie(final GameActivity game, final ShadowActivity.IntentForResult request,
                                  final MoviePlayerActivity player) {
    assertTrue(player.isFinishing());
    // Robolectric does not return results on its own, so the player's result code and intent are
    // handed to the game's onActivityResult here.
    shadowOf(game).receiveResult(request.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
  }

  @Test
  public void movieIsCopiedOutOfTheExpansionFileAndPlayed() {
    final GameActivity game = startGame();
    final ShadowActivity.IntentForResult request = playMovie(game, "opening.mp4", true);
    // The player gets the path of a copy named after the entry. Its length equals MOVIE_SIZE, the
    // 1 MiB that follows the texture name in the expansion file.
    final File copy = new File(request.intent.getStringExtra("filePath"));
    assertEquals("opening.mp4", copy.getName());
    assertEquals(Device.MOVIE_SIZE, copy.length());

    final MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, request.intent).setup().get();
    // The skip button has empty text. Clicking it finishes the player with a result the game
    // treats as a normal end.
    button(player.findViewById(android.R.id.content), "").performClick();
    returnMovie(game, request, player);
    assertEquals(List.of("movieFinishedImpl()"), engine.calls("movieFinishedImpl"));
    assertFalse(game.isFinishing());
    // Once the movie has been played, the copy is deleted.
    assertFalse(copy.exists());
  }

  @Test
  public void movieCopyEndsWithItsEntry() {
    final GameActivity game = startGame();
    final ShadowActivity.IntentForResult request = playMovie(game, "supports-gl-texture.txt", true);
    // This entry is the leading GL_TEXTURE bytes. The copy stops at the entry's end instead of
    // running on into the movie bytes.
    assertEquals(Device.GL_TEXTURE.length(), new File(request.intent.getStringExtra("filePath")).length());
  }

  @Test
  public void movieClosedByTheUserEndsTheGame() {
    final GameActivity game = startGame();
    final ShadowActivity.IntentForResult request = playMovie(game, "opening.mp4", false);
    final MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, request.intent).setup().get();
    // enableSkipButton false leaves the player with no button.
    assertTrue(Device.views(player.findViewById(android.R.id.content), Button.class).isEmpty());
    player.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    assertTrue(dialogText(), dialogText().contains(text(player, R.string.will_close_application)));
    ok();
    returnMovie(game, request, player);
    // A movie closed from its own dialog ends the game, and movieFinishedImpl is not sent.
    assertTrue(engine.calls("movieFinishedImpl").isEmpty());
    assertTrue(game.isFinishing());
  }

  @Test
  public void movieThatCannotBeCopiedShowsBadStorage() {
    final GameActivity game = startGame();
    // Without the expansion file the copy fails. No player starts, the bad-storage dialog shows,
    // and OK still tells the engine the movie finished.
    assertTrue(Device.expansionFile(app).delete());
    assertTrue(game.playMovie("|/opening.mp4", false));
    idle();
    assertNull(shadowOf(game).getNextStartedActivityForResult());
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.bad_storage_size_for_movie)));
    ok();
    assertEquals(List.of("movieFinishedImpl()"), engine.calls("movieFinishedImpl"));
  }

  @Test
  public void softInputHandsTheTextToTheEngine() {
    final GameActivity game = startGame();
    game.showSoftInput();
    idle();
    // The text typed into the dialog's edit field reaches softInputClosedImpl when OK is pressed.
    Device.views(dialog().getWindow().getDecorView(), EditText.class).get(0).setText("Rosa");
    ok();
    assertEquals(List.of("softInputClosedImpl(Rosa)"), engine.calls("softInputClosedImpl"));
  }

  @Test
  public void encryptThenDecryptGivesTheDataBack() {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    final GameActivity game = startGame();
    final byte[] data = "save data 000".getBytes();
    final byte[] encrypted = game.encrypt(data);
    // Round trip: the encrypted bytes must not show the plain text, and decrypt must give the same
    // bytes back.
    assertFalse(new String(encrypted).contains("save data"));
    assertArrayEquals(data, game.decrypt(encrypted));
  }

  @Test
  public void backKeyAsksTheEngineThenClosesTheGame() {
    final GameActivity game = startGame();
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    // 4 is KEYCODE_BACK. Key down and key up each reach the engine once, through onSystemButton
    // and ChkSystemButton.
    assertEquals(List.of("onSystemButton(4)"), engine.calls("onSystemButton"));
    assertEquals(List.of("ChkSystemButton(4)"), engine.calls("ChkSystemButton"));
    assertTrue(dialogText(), dialogText().contains(text(game, R.string.will_close_application)));
    // Confirming the close dialog tells the engine willDestroyImpl(true) and finishes the game.
    ok();
    assertEquals(List.of("willDestroyImpl(true)"), engine.calls("willDestroyImpl"));
    assertTrue(game.isFinishing());
  }

  @Test
  public void deviceFigures() {
    final GameActivity game = startGame();
    // Total and free JVM heap.
    assertTrue(game.GetSystemInfo(0) >= game.GetSystemInfo(1));
    assertTrue(game.GetSystemInfo(1) > 0);
    // Index 2 gives 0 here.
    assertEquals(0, game.GetSystemInfo(2));
    // 100000 blocks × 4096 bytes, as set by Device.freeSpace in setUp, on both internal and
    // external storage.
    assertEquals(100000L * 4096, game.freeSizeOfInternalStorage());
    assertEquals(100000L * 4096, game.freeSizeOfExternalStorage());
    // Robolectric's default configuration is portrait.
    assertEquals(Configuration.ORIENTATION_PORTRAIT, game.screenOrientation());
  }
}
