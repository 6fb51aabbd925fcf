/*
 * Prints one line per visible view, depth first, each line indented two spaces more than its
 * parent's. A line holds the class's simple name, any TextView text in quotes, and whether the
 * view is enabled or disabled. Views that are not VISIBLE are skipped together with their
 * children.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: Android's part, done by Robolectric. Resolves the package's launch intent,
 * brings that activity to resumed and visible, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void launch() {
    final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
      .getLaunchIntentForPackage("jp.co.ixvonor.bale.gp");
    final Activity activity = Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
    System.out.println("screen of " + activity.getClass().getName());
    print(activity.getWindow().getDecorView(), "");
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> launcherClass(final Intent intent) {
    try {
      // The component's class name is loaded directly, so a missing class becomes an
      // IllegalStateException that fails the run.
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    } catch (final ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void print(final View view, final String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    String line = indent + view.getClass().getSimpleName();
    // Buttons extend TextView, so their labels print too.
    if (view instanceof TextView) {
      line += " \"" + ((TextView) view).getText() + "\"";
    }
    System.out.println(line + (view.isEnabled() ? " enabled" : " disabled"));
    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); ++i) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
