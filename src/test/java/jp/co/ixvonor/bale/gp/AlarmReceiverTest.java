/*
 * Delivers an empty intent to the alarm receiver and checks that the next service it asks Android
 * to start is the download service, which Robolectric records instead of running.
 */
package jp.co.ixvonor.bale.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
  @Test
  public void alarmStartsTheDownloadServiceAgain() {
    final Application app = RuntimeEnvironment.getApplication();
    new AlarmReceiver().onReceive(app, new Intent());
    assertEquals(DownloaderServiceEx.class.getName(),
                 shadowOf(app).getNextStartedService().getComponent().getClassName());
  }
}
