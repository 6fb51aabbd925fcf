/*
 * Fills in the ConfirmationActivity steps for this build, with the locale reapplied on creation,
 * resume and configuration changes. The required size is that of the first expansion file that
 * ExpansionFileXml reads. On success it hands over to DownloaderActivityEx; on failure it starts a
 * new copy of itself and finishes this one.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

import jp.co.ixvonor.bale.LocaleConfig;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.launcher.ConfirmationActivity;

public final class ConfirmationActivityEx extends ConfirmationActivity {

  static void startActivity(Activity activity) {
    Intent intent = new Intent(activity, ConfirmationActivityEx.class);
    activity.startActivity(intent);
  }

  @Override
    public void onConfigurationChanged(Configuration newConfig) {
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onConfigurationChanged(newConfig);
  }

  @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocaleConfig.INSTANCE.fixLocale(this);
  }

  @Override
    public void onResume() {
    Log.print("onResume");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onResume();
  }

  @Override
    protected long requiredSize() {
    // A null list means the expansion file description could not be read; -1 is returned to the
    // base class as the size.
    List<ExpansionFileXml> resourcesExpansionFiles =
      ExpansionFileXml.createFromXml(this);

    long requiredSize;
    if (resourcesExpansionFiles == null) {
      Log.print("failed to create ExpansionFile");
      requiredSize = -1L;
    } else {
      requiredSize = resourcesExpansionFiles.get(0).size();
    }

    return requiredSize;
  }

  @Override
    protected void startNextActivity() {
    DownloaderActivityEx.startActivity(this);
    finish();
  }

  @Override
    protected void taskFailed() {
    // A fresh instance of this same activity replaces the current one, so the confirmation runs
    // again from onCreate.
    startActivity(this);
    finish();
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
