/*
 * Builds a zip of three entries, each holding its own name as bytes, extracts it with
 * DecompressionTask, and checks both the extracted content and that no file under the temp
 * directory is left open.
 */
package jp.co.ixvonor.bale.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecompressionTaskTest {
  /** This process's open files under dir. */
  private static long openFiles(final File dir) throws IOException {
    // Each entry of /proc/self/fd is a link to a file this process holds open, so the test needs a
    // Linux /proc filesystem.
    try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try {
          // A descriptor closed between listing and reading throws here and is simply not counted.
          return Files.readSymbolicLink(fd).startsWith(dir.toPath());
        } catch (final IOException e) {
          return false;
        }
      }).count();
    }
  }

  @Test
  public void extractsEveryEntryAndClosesItsFiles() throws Exception {
    // The canonical path resolves links in the temp location, so the startsWith test compares
    // against the same resolved form the fd links show.
    final File dir = Files.createTempDirectory("resources").toFile().getCanonicalFile();
    final File zip = new File(dir, "resources.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (final String name: new String[] {"a.dat", "b.dat", "c.dat"}) {
        out.putNextEntry(new ZipEntry(name));
        out.write(name.getBytes());
      }
    }
    final File output = new File(dir, "out");
    output.mkdirs();

    // doInBackground is called directly with a null third argument, so the extraction runs on the
    // test thread with no task started.
    assertTrue(new DecompressionTask(zip.getPath(), output.getPath(), null).doInBackground());
    assertEquals(0, openFiles(dir));
    assertEquals("b.dat", new String(Files.readAllBytes(new File(output, "b.dat").toPath())));
  }
}
