/*
 * Authentication for this build: authenticate always succeeds, and the login screen is
 * LoginActivity. startAuthenticationActivity does not start it directly. It schedules a one-shot
 * launch through AlarmManager, half a second later on the elapsed-realtime clock.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jp.co.ixvonor.bale.Authentication;

final class AuthenticationImpl implements Authentication {

  private Activity activity_;

  AuthenticationImpl(Activity activity) {
    activity_ = activity;
  }

  public boolean authenticate() {
    return true;
  }

  public Class<? extends Activity> authenticationActivityClass() {
    return LoginActivity.class;
  }

  public void startAuthenticationActivity() {
    Intent intent = new Intent(activity_, LoginActivity.class);

    PendingIntent pendingIntent =
      PendingIntent.getActivity(activity_, 0, intent,
                                PendingIntent.FLAG_ONE_SHOT);

    AlarmManager alarmManager =
      (AlarmManager)activity_.getSystemService(Context.ALARM_SERVICE);

    final long MILLISECONDS = 500L;
    // ELAPSED_REALTIME does not wake the device; if it is asleep, the launch waits until it wakes.
    // FLAG_ONE_SHOT lets the pending intent fire only once.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                     SystemClock.elapsedRealtime() + MILLISECONDS,
                     pendingIntent);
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
