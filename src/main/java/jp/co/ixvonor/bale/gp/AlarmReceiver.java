/*
 * On each broadcast, asks the expansion-file downloader library to start DownloaderServiceEx if a
 * download is still required. A NameNotFoundException from that check is only logged.
 */
package jp.co.ixvonor.bale.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import jp.co.ixvonor.bale.Log;

public final class AlarmReceiver extends BroadcastReceiver {

  public void onReceive(Context context, Intent intent) {
    try {
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                                                                DownloaderServiceEx.class);
    } catch (PackageManager.NameNotFoundException e) {
      Log.print(e);
    }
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
