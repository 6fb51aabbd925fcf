/*
 * Writes one zip entry of 100 bytes numbered 0 to 99, opens it through ObbFile, and checks that
 * each read call continues where the last one stopped and returns fewer bytes than asked once the
 * entry runs out.
 */
package jp.co.ixvonor.bale.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ObbFileTest {
  @Test
  public void readGivesNoMoreThanTheLengthAskedFor() throws Exception {
    final byte[] data = new byte[100];
    for (int i = 0; i < data.length; ++i) {
      data[i] = (byte) i;
    }
    final File zip = File.createTempFile("main", ".obb");
    zip.deleteOnExit();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("data.bin"));
      out.write(data);
    }

    final ObbFile file = new ObbFile(new ZipResourceFile(zip.getPath()), "data.bin");
    assertArrayEquals(Arrays.copyOfRange(data, 0, 10), file.read(10));
    assertArrayEquals(Arrays.copyOfRange(data, 10, 30), file.read(20));
    // After 10 and then 20 bytes, only 70 remain, so asking for 1000 yields 70.
    assertEquals(70, file.read(1000).length);
  }
}
