/*
 * Drives a DownloaderUi in CRC_CHECK mode on a Robolectric activity and reads every text on screen
 * to check the remaining-time format and the label shown beside it.
 */
package jp.co.ixvonor.bale.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import jp.co.ixvonor.bale.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderUiTest {
  @Test
  public void remainingTimeIsMinutesAndSecondsAndSwitchesTheLabelOnce() {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final DownloaderUi ui = new DownloaderUi(activity, DownloaderUi.Mode.CRC_CHECK, false, null);
    final View screen = activity.findViewById(android.R.id.content);
    final String waiting = activity.getString(R.string.calc_process_time);
    final String checking = activity.getString(R.string.chech_to_finish);

    // With 0 seconds the label is calc_process_time; at 3725 it has become chech_to_finish.
    ui.remainingTime(0);
    List<String> texts = Device.texts(screen);
    assertTrue(texts.toString(), texts.contains("0:00") && texts.contains(waiting));

    // 3725 s is 62 min 5 s: minutes are not folded into hours, and seconds take two digits, as
    // 0:09 shows later.
    ui.remainingTime(3725);
    texts = Device.texts(screen);
    assertTrue(texts.toString(), texts.contains("62:05") && texts.contains(checking));

    // After switching to extraction and a first progress of 0, the label becomes install_to_finish
    // and chech_to_finish no longer appears anywhere.
    ui.changeModeToExtractOnSameBar();
    ui.firstProgress(0);
    ui.remainingTime(9);
    texts = Device.texts(screen);
    assertTrue(texts.toString(), texts.contains("0:09") && texts.contains(activity.getString(R.string.install_to_finish)));
    assertFalse(texts.contains(checking));
  }
}
