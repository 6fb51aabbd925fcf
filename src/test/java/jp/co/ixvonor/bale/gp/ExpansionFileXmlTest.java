/*
 * Tests the parsing of assets/expansionFiles.xml and the merge-file layout built from it. Each
 * parse case repackages the build's resource apk with a replacement XML and loads it through a new
 * AssetManager. Those resources reach ExpansionFileXml.createFromXml through an activity, which
 * returns a list of main and patch descriptions, or null when anything required is missing or
 * zero. The last test reads the packaged asset through FactoryImpl to check file offsets.
 */
package jp.co.ixvonor.bale.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jp.co.ixvonor.bale.MergeFileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileXmlTest {
  /**
   * A valid entry with a name, a nonzero size and a crc, reused in every case.
   */
  private static final String ENTRY = "<entry name=\"opening.mp4\" size=\"100\" crc=\"5\" />";

  /** An activity whose app was packed with another expansionFiles.xml. */
  public static class PackedActivity extends Activity {
    Resources resources_;

    @Override public Resources getResources() {
      return resources_ == null ? super.getResources() : resources_;
    }
  }

  /** The resource apk the build made, with expansionFiles.xml replaced by xml. */
  private static List<ExpansionFileXml> parse(final String xml) throws Exception {
    final Properties config = new Properties();
    // The test config on the classpath names the resource apk the build produced, under
    // android_resource_apk.
    try (InputStream in = ExpansionFileXmlTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
      config.load(in);
    }
    final File apk = File.createTempFile("expansion", ".apk");
    apk.deleteOnExit();
    try (ZipFile built = new ZipFile(config.getProperty("android_resource_apk"));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
      for (final Enumeration<? extends ZipEntry> e = built.entries(); e.hasMoreElements(); ) {
        final ZipEntry entry = e.nextElement();
        // Copying the old XML as well would give two entries with one name, which ZipOutputStream
        // rejects.
        if (!entry.getName().equals("assets/expansionFiles.xml")) {
          // A fresh entry carrying only the name lets the stream work out sizes and CRC for the
          // copied bytes.
          out.putNextEntry(new ZipEntry(entry.getName()));
          built.getInputStream(entry).transferTo(out);
        }
      }
      out.putNextEntry(new ZipEntry("assets/expansionFiles.xml"));
      out.write(xml.getBytes("UTF-8"));
    }

    final PackedActivity activity = Robolectric.buildActivity(PackedActivity.class).get();
    // The constructor is reached by reflection, and addAssetPath then points the manager at the
    // new apk.
    final AssetManager assets = AssetManager.class.getConstructor().newInstance();
    assets.addAssetPath(apk.getPath());
    final Resources resources = RuntimeEnvironment.getApplication().getResources();
    activity.resources_ = new Resources(assets, resources.getDisplayMetrics(), resources.getConfiguration());
    return ExpansionFileXml.createFromXml(activity);
  }

  /**
   * count is either empty or a leading-space attribute such as count="1", and main is placed as
   * the element body.
   */
  private static String files(final String count, final String main) {
    return "<expansionFiles" + count + ">" + main + "</expansionFiles>";
  }

  private static String main(final String attributes, final String entries) {
    return "<main" + attributes + ">" + entries + "</main>";
  }

  @Test
  public void rejectsMissingOrZeroAttributes() throws Exception {
    // This is the valid baseline, and each null case below changes one piece of it: the count, the
    // main element, one attribute or the entries.
    final String main = main(" version=\"3\" size=\"100\" crc=\"7\"", ENTRY);
    assertEquals(1, parse(files(" count=\"1\"", main)).size());
    assertNull(parse(files("", main)));
    assertNull(parse(files(" count=\"0\"", main)));
    assertNull(parse(files(" count=\"1\"", "")));
    assertNull(parse(files(" count=\"1\"", main(" size=\"100\" crc=\"7\"", ENTRY))));
    assertNull(parse(files(" count=\"1\"", main(" version=\"0\" size=\"100\" crc=\"7\"", ENTRY))));
    assertNull(parse(files(" count=\"1\"", main(" version=\"3\" size=\"0\" crc=\"7\"", ENTRY))));
    assertNull(parse(files(" count=\"1\"", main(" version=\"3\" size=\"100\"", ENTRY))));
    assertNull(parse(files(" count=\"1\"", main(" version=\"3\" size=\"100\" crc=\"7\"", ""))));
  }

  @Test
  public void rejectsCrcMinusOneButTakesZero() throws Exception {
    // -1 is refused, while 0 is kept as a real crc of 0.
    assertNull(parse(files(" count=\"1\"", main(" version=\"3\" size=\"100\" crc=\"-1\"", ENTRY))));
    assertEquals(0L, parse(files(" count=\"1\"", main(" version=\"3\" size=\"100\" crc=\"0\"", ENTRY))).get(0).crc());
  }

  @Test
  public void oneBadEntryRejectsTheFile() throws Exception {
    final String attributes = " version=\"3\" size=\"100\" crc=\"7\"";
    // The first entry is valid, yet a second without a name, or with size 0, makes the whole
    // result null rather than a shorter list.
    assertNull(parse(files(" count=\"1\"", main(attributes, ENTRY + "<entry size=\"1\" crc=\"1\" />"))));
    assertNull(parse(files(" count=\"1\"", main(attributes, ENTRY + "<entry name=\"a\" size=\"0\" crc=\"1\" />"))));
  }

  @Test
  public void patchIsOptional() throws Exception {
    final String main = main(" version=\"3\" size=\"100\" crc=\"7\"", ENTRY);
    final String patch = "<patch version=\"4\" size=\"100\" crc=\"8\">" + ENTRY + "</patch>";
    // With count 2 the patch follows main in the list and keeps its own crc of 8.
    final List<ExpansionFileXml> both = parse(files(" count=\"2\"", main + patch));
    assertEquals(2, both.size());
    assertTrue(both.get(0).isMain());
    assertFalse(both.get(1).isMain());
    assertEquals(8L, both.get(1).crc());
  }

  @Test
  public void mergeFileConfigPlacesEntriesBackToBack() {
    final Activity activity = Robolectric.buildActivity(Activity.class).get();
    final FactoryImpl factory = new FactoryImpl();
    factory.initialize(activity, 0);
    final MergeFileConfig config = factory.mergeFileConfig();

    // The name follows the Google Play pattern main.<version>.<package>.obb, here with version 1.
    assertTrue(config.filePath(), config.filePath().endsWith("/main.1.jp.co.ixvonor.bale.gp.obb"));
    assertEquals(0L, config.find("supports-gl-texture.txt").offset);
    // Back to back means opening.mp4 starts where the first entry ends, at 35, and runs 1,048,576
    // bytes to offset 1,048,611.
    assertEquals(35L, config.find("opening.mp4").offset);
    assertEquals(1048576L, config.find("opening.mp4").size);
    assertNull(config.find("ending.mp4"));
  }
}
