/*
 * Follows the login screen's Start button into the download confirmation screen and waits for its
 * size text. It then checks that confirming starts the downloader and closes the confirmation.
 */
package jp.co.ixvonor.bale.gp;

import static jp.co.ixvonor.bale.Device.button;
import static jp.co.ixvonor.bale.Device.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import jp.co.ixvonor.bale.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityExTest {
  @Test
  public void showsTheDownloadSizeThenStartsTheDownload() throws Exception {
    Device.freshProcess();
    final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    // With no expansion file placed, Start leads to the confirmation screen, and its recorded
    // intent builds that screen below.
    button(login.findViewById(android.R.id.content), "Start").performClick();

    final ActivityController<ConfirmationActivityEx> controller =
      Robolectric.buildActivity(ConfirmationActivityEx.class, shadowOf(login).getNextStartedActivity()).setup();
    final ConfirmationActivityEx confirmation = controller.get();
    final View screen = confirmation.findViewById(android.R.id.content);
    // The size (1,048,611 bytes in expansionFiles.xml) is worked out off the main thread.
    idleUntil(() -> Device.texts(screen).size() > 1);
    // Focus is given only once the size text is showing, and the next assertion then allows a
    // progress dialog only if it is no longer showing.
    controller.windowFocusChanged(true);
    // Index 1 is the second text on the screen, where the size appears as "1.1" through the
    // download_confirmation format.
    assertEquals(confirmation.getString(R.string.download_confirmation, "1.1"), Device.texts(screen).get(1));
    assertTrue(ShadowProgressDialog.getLatestDialog() == null || !ShadowProgressDialog.getLatestDialog().isShowing());

    button(screen, confirmation.getString(R.string.start_download)).performClick();
    assertEquals(DownloaderActivityEx.class.getName(),
                 shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
    assertTrue(confirmation.isFinishing());
  }
}
