/*
 * Corrupts one byte of a placed expansion file and runs the CRC check screen. It checks that the
 * screen reports failure, deletes the file after OK and returns FAILED as its result.
 */
package jp.co.ixvonor.bale.gp;

import static jp.co.ixvonor.bale.Device.dialog;
import static jp.co.ixvonor.bale.Device.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;

import jp.co.ixvonor.bale.Device;
import jp.co.ixvonor.bale.launcher.CrcCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrcCheckActivityExTest {
  @Test
  public void brokenFileFailsAndIsDeleted() throws Exception {
    final File file = Device.placeExpansionFile(RuntimeEnvironment.getApplication());
    try (RandomAccessFile broken = new RandomAccessFile(file, "rw")) {
      // The write lands 1000 bytes past the length of Device.GL_TEXTURE, clear of the file's first
      // bytes.
      broken.seek(Device.GL_TEXTURE.length() + 1000);
      broken.write(1);
    }

    final CrcCheckActivityEx check = Device.start(CrcCheckActivityEx.class, null);
    // The dialog is not there right after start, so the test idles until it appears.
    Device.idleUntil(() -> dialog() != null);
    assertTrue(dialogText(), dialogText().contains(check.getString(R.string.failed_to_check_crc)));
    Device.ok();
    assertFalse(file.exists());
    assertEquals(CrcCheckActivity.Result.FAILED,
                 shadowOf(check).getResultIntent().getSerializableExtra(CrcCheckActivity.SERIALIZABLR_EXTRA_KEY_RESULT));
  }
}
