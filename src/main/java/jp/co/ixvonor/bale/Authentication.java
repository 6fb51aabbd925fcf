package jp.co.ixvonor.bale;

import android.app.Activity;

/**
 * Decides whether the game may start, and names the activity the game goes back to.
 */
public interface Authentication {
  /**
   * False means the game may not start.
   */
  boolean authenticate();
  Class<? extends Activity> authenticationActivityClass();
  void startAuthenticationActivity();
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
