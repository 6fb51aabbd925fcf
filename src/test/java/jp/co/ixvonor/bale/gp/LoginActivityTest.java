/*
 * Opens the login screen from the launcher intent and follows each button. These are Close, Start
 * with and without the expansion file, Start with too little home-directory space, and Check
 * through the CRC screen and back. Each test starts in a fresh process with a free-space value of
 * 100000, and the Engine rule records named engine calls so the game launch can be checked by its
 * arguments. Started activities are only recorded, so the tests start each next screen themselves
 * from the recorded intent.
 */
package jp.co.ixvonor.bale.gp;

import static jp.co.ixvonor.bale.Device.button;
import static jp.co.ixvonor.bale.Device.dialog;
import static jp.co.ixvonor.bale.Device.dialogText;
import static jp.co.ixvonor.bale.Device.idleUntil;
import static jp.co.ixvonor.bale.Device.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import jp.co.ixvonor.bale.ConfigChooserActivity;
import jp.co.ixvonor.bale.Device;
import jp.co.ixvonor.bale.GameActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
  /**
   * Records calls by name, and calls returns one string per call, which the game test below reads.
   */
  @Rule public final Device.Engine engine = new Device.Engine();

  @Before
  public void setUp() throws Exception {
    Device.freshProcess();
    Device.freeSpace(RuntimeEnvironment.getApplication(), 100000);
  }

  /** The launcher intent, as Android resolves it. */
  private static LoginActivity launch() {
    final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
      .getLaunchIntentForPackage("jp.co.ixvonor.bale.gp");
    return start(LoginActivity.class, intent);
  }

  private static View screen(final Activity activity) {
    return activity.findViewById(android.R.id.content);
  }

  @Test
  public void startShowsLoginWithCheckDisabledUntilTheExpansionFileIsThere() throws Exception {
    LoginActivity login = launch();
    // The empty string belongs to a text view with no text, between Check and Start.
    assertEquals(List.of("Check", "", "Start", "Close"), Device.texts(screen(login)));
    assertFalse(button(screen(login), "Check").isEnabled());
    assertTrue(button(screen(login), "Start").isEnabled());

    Device.placeExpansionFile(login);
    // The button state is read from a new launch made after the file is placed.
    login = launch();
    assertTrue(button(screen(login), "Check").isEnabled());
  }

  @Test
  public void closeFinishes() {
    final LoginActivity login = launch();
    button(screen(login), "Close").performClick();
    assertTrue(login.isFinishing());
  }

  @Test
  public void startWithTheFileGoesThroughConfigChooserToTheGame() throws Exception {
    Device.placeExpansionFile(RuntimeEnvironment.getApplication());
    final LoginActivity login = launch();
    button(screen(login), "Start").performClick();

    final Intent chooserIntent = shadowOf(login).getNextStartedActivity();
    assertEquals(ConfigChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
    // The chooser is started by hand from the recorded intent, because no activity actually
    // launches.
    final ConfigChooserActivity chooser = start(ConfigChooserActivity.class, chooserIntent);
    button(screen(chooser), "start game").performClick();
    assertTrue(chooser.isFinishing());

    final Intent gameIntent = shadowOf(chooser).getNextStartedActivity();
    start(GameActivity.class, gameIntent);
    // Starting GameActivity should give exactly one onCreateImpl call.
    final List<String> created = engine.calls("onCreateImpl");
    assertEquals(1, created.size());
    // Encryption on, Google Play, no file factory, a merge-file config, not an N-04E.
    assertTrue(created.get(0), created.get(0).endsWith(", false, true, null, object, false)"));
  }

  @Test
  public void startWithShortHomeDirSpaceShowsBadInternalStorage() throws Exception {
    Device.placeExpansionFile(RuntimeEnvironment.getApplication());
    // Lowering free space to 10 after placing the file stops Start from going on, and no activity
    // is started.
    Device.freeSpace(RuntimeEnvironment.getApplication(), 10);
    final LoginActivity login = launch();
    button(screen(login), "Start").performClick();

    assertTrue(dialogText(), dialogText().contains(login.getString(R.string.bad_internal_storage)));
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void startWithoutTheFileAsksToConfirmTheDownload() {
    final LoginActivity login = launch();
    button(screen(login), "Start").performClick();
    // With no file placed, Start opens the download confirmation screen rather than the chooser.
    assertEquals(ConfirmationActivityEx.class.getName(),
                 shadowOf(login).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void checkRunsTheCrcCheckAndItsResultComesBack() throws Exception {
    Device.placeExpansionFile(RuntimeEnvironment.getApplication());
    final LoginActivity login = launch();
    button(screen(login), "Check").performClick();

    // Check uses a start for result, so the request keeps the intent needed to deliver the result
    // back.
    final ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
    final CrcCheckActivityEx check = start(CrcCheckActivityEx.class, request.intent);
    idleUntil(() -> dialog() != null);
    assertTrue(dialogText(), dialogText().contains(check.getString(R.string.succeeded_to_check_crc)));
    Device.ok();
    assertTrue(check.isFinishing());

    // Handing the check's result code and intent to login runs its result handling, which logs the
    // outcome under the tag bale.
    shadowOf(login).receiveResult(request.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
    assertTrue(ShadowLog.getLogsForTag("bale").stream().anyMatch(log -> log.msg.equals("CRC check result : SUCCEEDED")));
  }
}
