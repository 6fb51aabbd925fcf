/*
 * Shows two buttons that start GameActivity with the Factory class handed in through
 * startActivity: one as usual, one with encryption disabled. Either button then finishes the
 * chooser. startActivity stores the Factory class as a serializable extra, and onCreate reads it
 * back under the same key and gives it to both buttons' listeners. The locale is fixed in onCreate
 * and onResume.
 */
package jp.co.ixvonor.bale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Debug builds stop here before the game: start it as usual, or with encryption disabled.
 */
public final class ConfigChooserActivity extends DefaultActivity {

  /**
   * Intent extra key of the Factory class handed on to GameActivity.
   */
  private static final String extraKey_Factory_ = "Factory";

  static void startActivity(final Activity activity, final Class<? extends Factory> factory) {
    final Intent intent = new Intent(activity, ConfigChooserActivity.class);
    // A Class object is Serializable, so it can travel as an extra, and onCreate gets it back
    // under this same key.
    intent.putExtra(extraKey_Factory_, factory);
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // This runs before super.onCreate, so the activity starts with the locale fixedLocale kept at
    // its first call.
    LocaleConfig.INSTANCE.fixLocale(this);
    super.onCreate(savedInstanceState);

    // The cast is unchecked because the extra comes back only as Serializable. A missing extra
    // gives null, and the null is passed on to GameActivity as is.
    @SuppressWarnings("unchecked")
    final Class<? extends Factory> factory = (Class<? extends Factory>) getIntent().getSerializableExtra(extraKey_Factory_);

    final LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    // The two buttons differ only in the last argument: false starts the game as usual, true
    // starts it with encryption disabled.
    layout.addView(startButton("start game", factory, false));
    layout.addView(startButton("start game (encryption disabled)", factory, true));
    setContentView(layout);
  }

  @Override
  protected void onResume() {
    LocaleConfig.INSTANCE.fixLocale(this);
    super.onResume();
  }

  private Button startButton(final String text, final Class<? extends Factory> factory, final boolean isEncryptionDisable) {
    final Button button = new Button(this);
    button.setText(text);
    setDefaultFontSize(button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        GameActivity.startActivityFromPackagePrivate(ConfigChooserActivity.this, factory, isEncryptionDisable);
        // Finishing takes the chooser off the back stack, so leaving the game does not land here
        // again.
        finish();
      }
    });
    return button;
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
