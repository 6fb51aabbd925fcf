/*
 * Supplies the CrcCheckActivity base class with the file to verify and the total size, both taken
 * from the first expansion file that ExpansionFileXml reads. The list and the size are filled in
 * onCreate before super.onCreate runs, so they are already set when the base class's creation code
 * runs.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvonor.bale.LocaleConfig;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.launcher.CrcCheckActivity;

public final class CrcCheckActivityEx extends CrcCheckActivity {

  private final List<Pair> crcPairs_;
  private long totalResourcesSize_;

  {
    // Built once per instance; onCreate adds a single path/CRC pair to it.
    crcPairs_ = new ArrayList<Pair>();
  }

  static void startActivityForResult(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, CrcCheckActivityEx.class);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
    protected List<Pair> crcPairs() {
    return crcPairs_;
  }

  @Override
    public void onConfigurationChanged(Configuration newConfig) {
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onConfigurationChanged(newConfig);
  }

  @Override
    public void onCreate(final Bundle savedInstanceState) {
    LocaleConfig.INSTANCE.fixLocale(this);

    List<ExpansionFileXml> resourcesExpansionFiles =
      ExpansionFileXml.createFromXml(this);

    // Unlike ConfirmationActivityEx, a missing expansion file description here is fatal.
    if (resourcesExpansionFiles == null) {
      throw new RuntimeException("faile to create ExpansionFile(s)");
    }

    ExpansionFileXml resourcesExpansionFile = resourcesExpansionFiles.get(0);
    totalResourcesSize_ = resourcesExpansionFile.size();

    // Pairs the file's on-device path with its expected CRC.
    crcPairs_.add(new Pair(resourcesExpansionFile.path(this),
                           resourcesExpansionFile.crc()));

    super.onCreate(savedInstanceState);
  }

  @Override
    public void onResume() {
    Log.print("onResume");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onResume();
  }

  @Override
    protected long totalResourcesSize() {
    return totalResourcesSize_;
  }

}

/*
Local Variables:
mode:java
coding:utf-8-unix
indent-tabs-mode:nil
c-basic-offset:2
c-indent-level:2
End:
*/
