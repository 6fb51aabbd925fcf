/*
 * Drives the download screen through five outcomes: an unlicensed download that reports a bad
 * connection and retries on OK, progress then completion, missing external storage, too little
 * free space, and no Google account. Each test starts from a fresh process with a free-space value
 * of 100000. It then starts the activity, idles so posted work runs, and reads messages from the
 * latest dialog. Service starts are only recorded, so a test that needs the service to run binds a
 * Robolectric-built one and drives its start command by hand.
 */
package jp.co.ixvonor.bale.gp;

import static jp.co.ixvonor.bale.Device.button;
import static jp.co.ixvonor.bale.Device.dialogText;
import static jp.co.ixvonor.bale.Device.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.ixvonor.bale.ConfigChooserActivity;
import jp.co.ixvonor.bale.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityExTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    Device.freshProcess();
    Device.freeSpace(app, 100000);
  }

  /**
   * Idling lets the work the activity posted during start run before the test looks at the screen.
   */
  private static DownloaderActivityEx startDownloader() {
    final DownloaderActivityEx downloader = Device.start(DownloaderActivityEx.class, new Intent());
    idle();
    return downloader;
  }

  /** Android's part: the download service that the activity binds to. */
  private ServiceController<DownloaderServiceEx> bindableService() {
    // The service is only created, and bindService calls for its component then receive the binder
    // from its onBind, so the activity talks to this instance.
    final ServiceController<DownloaderServiceEx> service = Robolectric.buildService(DownloaderServiceEx.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
      new ComponentName(app, DownloaderServiceEx.class), service.get().onBind(null));
    return service;
  }

  @Test
  public void unlicensedDownloadShowsBadConnectionAndOkRetries() {
    // A Google account is set so the account check passes and the service gets started.
    Device.googleAccount(app);
    final ServiceController<DownloaderServiceEx> service = bindableService();
    final DownloaderActivityEx downloader = startDownloader();
    final Intent started = shadowOf(app).getNextStartedService();
    assertEquals(DownloaderServiceEx.class.getName(), started.getComponent().getClassName());
    // The recorded start is replayed into the built service so that its start command actually
    // runs.
    service.withIntent(started).startCommand(0, 1);
    idle();

    assertTrue(dialogText(), dialogText().contains(downloader.getString(R.string.bad_connection)));
    // Pressing OK records a new start of the download service, after the one taken above.
    Device.ok();
    assertEquals(DownloaderServiceEx.class.getName(),
                 shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void progressMovesTheBarAndCompletionOffersTheGame() {
    Device.googleAccount(app);
    bindableService();
    final DownloaderActivityEx downloader = startDownloader();
    final View screen = downloader.findViewById(android.R.id.content);
    assertTrue(Device.texts(screen).contains(downloader.getString(R.string.calc_connection_time)));

    // What the library reports after a licensed download: 250 of 1000 bytes, 125 s to go.
    downloader.onDownloadProgress(new DownloadProgressInfo(1000, 250, 125000));
    idle();
    // 125000 ms is 125 s, which is two minutes and five seconds, shown as 2:05.
    assertTrue(Device.texts(screen).toString(), Device.texts(screen).contains("2:05"));
    assertTrue(Device.texts(screen).contains(downloader.getString(R.string.download_to_finish)));
    // Index 1 picks the second progress bar on the screen, which holds the byte count of 250 as
    // its progress.
    assertEquals(250, Device.views(screen, ProgressBar.class).get(1).getProgress());

    downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
    idle();
    assertTrue(Device.texts(screen).contains(downloader.getString(R.string.download_completed)));
    button(screen, downloader.getString(R.string.start_game)).performClick();
    assertEquals(ConfigChooserActivity.class.getName(),
                 shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertTrue(downloader.isFinishing());
  }

  @Test
  public void withoutExternalStorageSaysSoAndFinishes() {
    // Reporting the state as unknown makes the activity treat external storage as unavailable.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
    final DownloaderActivityEx downloader = startDownloader();
    assertTrue(dialogText(), dialogText().contains(downloader.getString(R.string.no_external_storage)));
    Device.ok();
    assertTrue(downloader.isFinishing());
  }

  @Test
  public void withoutFreeSpaceDeletesThePartialFileAndSaysHowMuchIsNeeded() throws Exception {
    // Free space drops from 100000 to 10, below what the 1.1 download needs, and a 100-byte
    // partial file is left where the expansion file goes.
    Device.freeSpace(app, 10);
    final File partial = Device.expansionFile(app);
    // The directory may not exist in a fresh process, so it is created before writing.
    partial.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(partial)) {
      out.write(new byte[100]);
    }

    final DownloaderActivityEx downloader = startDownloader();
    assertTrue(dialogText(), dialogText().contains(downloader.getString(R.string.need_external_storage_size, "1.1")));
    assertFalse(partial.exists());
    // No service start is recorded, so the download never begins when space is short.
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void withoutGoogleAccountSaysSo() {
    final DownloaderActivityEx downloader = startDownloader();
    assertTrue(dialogText(), dialogText().contains(downloader.getString(R.string.bad_google_account)));
    assertNull(shadowOf(app).getNextStartedService());
  }
}
