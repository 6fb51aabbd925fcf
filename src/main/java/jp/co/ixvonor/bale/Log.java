package jp.co.ixvonor.bale;

/**
 * The app's one log, written through android.util.Log under a single tag.
 */
public final class Log {

  private static final String TAG = "bale";

  private Log() {
  }

  /**
   * Debug level.
   */
  public static void print(final String message) {
    android.util.Log.d(TAG, message);
  }

  public static void print(final Throwable throwable) {
    // Warning level with the stack trace. throwable must not be null, since toString is called on
    // it.
    android.util.Log.w(TAG, throwable.toString(), throwable);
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
