/*
 * Runs CrcCheckTask on a temp file and reports which listener callback fired, checking that a
 * matching CRC32 succeeds while a wrong value or a missing file fails.
 */
package jp.co.ixvonor.bale.launcher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

import jp.co.ixvonor.bale.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrcCheckTaskTest {
  /**
   * Returns "succeeded" or "failed" as set by the listener, with progress reports ignored. The
   * AtomicReference is needed because the anonymous listener can only capture final locals, and
   * Device.idleUntil keeps idling until one callback has set it.
   */
  private static String check(final String path, final long crc) {
    final AtomicReference<String> outcome = new AtomicReference<String>();
    new CrcCheckTask(new CrcCheckTask.Listener() {
      @Override public void crcCheckSucceeded(final CrcCheckTask task) {
        outcome.set("succeeded");
      }

      @Override public void crcCheckFailed(final CrcCheckTask task) {
        outcome.set("failed");
      }

      @Override public void crcCheckProgressed(final CrcCheckTask task, final long progress) {
      }
    }, path, crc).execute();
    Device.idleUntil(() -> outcome.get() != null);
    return outcome.get();
  }

  @Test
  public void matchSucceedsMismatchAndMissingFileFail() throws Exception {
    final File file = File.createTempFile("crc", ".bin");
    file.deleteOnExit();
    final byte[] bytes = "bale".getBytes();
    Files.write(file.toPath(), bytes);
    final CRC32 crc = new CRC32();
    crc.update(bytes);

    assertEquals("succeeded", check(file.getPath(), crc.getValue()));
    // Adding 1 to the true checksum gives a value that cannot match the file.
    assertEquals("failed", check(file.getPath(), crc.getValue() + 1));
    assertEquals("failed", check(file.getPath() + ".missing", crc.getValue()));
  }
}
