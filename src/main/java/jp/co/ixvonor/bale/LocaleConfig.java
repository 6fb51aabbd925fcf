package jp.co.ixvonor.bale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The locale the app keeps for its whole run, whatever the device switches to meanwhile.
 */
public enum LocaleConfig {
  /**
   * Enum singleton: one instance per process.
   */
  INSTANCE;

  private Locale fixedLocale_;

  /**
   * The device's default locale at the first call.
   */
  public synchronized Locale fixedLocale() {
    if (fixedLocale_ == null) {
      fixedLocale_ = Locale.getDefault();
    }
    return fixedLocale_;
  }

  public void fixLocale(final Context context) {
    final Resources resources = context.getResources();
    final Configuration configuration = resources.getConfiguration();
    final Locale locale = fixedLocale();
    // Skips updateConfiguration when nothing changed, so calling from every lifecycle step stays
    // cheap.
    if (locale.equals(configuration.locale)) {
      return;
    }

    configuration.locale = locale;
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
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
