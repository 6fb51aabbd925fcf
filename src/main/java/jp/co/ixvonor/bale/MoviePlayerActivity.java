/*
 * Plays one video file full screen for a caller that starts it through startActivityForResult,
 * then returns a Result telling how playback ended. onCreate either finishes at once, opening the
 * authentication activity when GameActivity reports it did not launch the player, or builds the
 * VideoView, an optional skip button and the MediaPlayer listeners. The lifecycle callbacks share
 * position_, paused_ and isScreenLocked_, so playback is suspended in onPause and picks up again
 * once the app is in front and the keyguard no longer blocks input. The back key opens a
 * confirmation dialog instead of leaving right away.
 */
package jp.co.ixvonor.bale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

public class MoviePlayerActivity extends DefaultActivity {

  /**
   * Outcome handed back to the caller; an enum is Serializable, so the caller reads it with
   * getSerializableExtra under SERIALIZABLR_EXTRA_KEY_RESULT.
   */
  enum Result {
    FINISHED,
    SKIPPED,
    BACK_KEY_PUSHED,
  }

  static final String SERIALIZABLR_EXTRA_KEY_RESULT = "result";
  private static final int DIALOG_ID_CLOSE_APPLICATION = 0;
  /**
   * Extra keys, written by startActivityForResult and read back in onCreate under the same
   * strings.
   */
  private static String extraKey_filePath_;
  private static String extraKey_enableSkipButton_;
  private static String extraKey_locale_;
  private static String extraKay_authenticationActivityClass_;

  /**
   * Live close-confirmation dialog, or null; cancelling it clears this field, so onResume and
   * onWindowFocusChanged only hide or show a dialog that still exists.
   */
  private Dialog dialog_;
  /**
   * True only once onCreate has built the VideoView; onPause, onResume and onDestroy check it
   * because onCreate may finish early without one.
   */
  private boolean initialized_;
  private boolean paused_;
  /**
   * Set when resuming was held back because the keyguard restricted input; onWindowFocusChanged
   * resumes playback and clears it on the next focus gain.
   */
  private boolean isScreenLocked_;
  private VideoView videoView_;
  /**
   * Playback position in milliseconds saved in onPause; onPrepared seeks here, so it is 0 on the
   * first start.
   */
  private int position_;
  private KeyguardManager keyguardManager_;

  static {
    extraKey_filePath_ = "filePath";
    extraKey_enableSkipButton_ = "enableSkipButton";
    extraKey_locale_ = "locale";
    extraKay_authenticationActivityClass_ = "authenticationActivityClass";
  }

  /**
   * Always reports RESULT_OK, so callers tell outcomes apart only by the Result extra; passing 0,
   * 0 after finish turns off the closing transition.
   */
  private void back(Result result) {
    Log.print("back");

    Intent intent = new Intent();
    intent.putExtra(SERIALIZABLR_EXTRA_KEY_RESULT, result);
    setResult(Activity.RESULT_OK, intent);

    finish();
    overridePendingTransition(0, 0);
  }

  /**
   * Builds a dialog only for DIALOG_ID_CLOSE_APPLICATION; any other id yields null.
   */
  private Dialog createDialogImpl(final int dialogId) {
    final TextView textView = new TextView(this);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    setDefaultFontSize(textView);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(textView);

    AlertDialog dialog;

    if (dialogId == DIALOG_ID_CLOSE_APPLICATION) {
      textView.setText(R.string.will_close_application);

      builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            back(Result.BACK_KEY_PUSHED);
          }
        });

      // Cancel and an ordinary dismissal both drop the cached dialog through removeDialog, so the
      // next back key makes showDialog build a new one.
      builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog_ = null;
            removeDialog(dialogId);
          }
        });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            dialog_ = null;
            removeDialog(dialogId);
          }
        });

      dialog = builder.create();
    } else {
      dialog = null;
    }

    return dialog;
  }

  /**
   * Packs the arguments into the extras that onCreate reads; locale and the authentication class
   * travel as Serializable extras, and the Result comes back through the caller's onActivityResult
   * with requestCode.
   */
  static void startActivityForResult(Activity activity,
                                     int requestCode,
                                     String filePath, boolean enableSkipButton,
                                     Locale locale,
                                     Class<? extends Activity> authenticationActivityClass) {
    Intent intent = new Intent(activity, MoviePlayerActivity.class);

    intent.putExtra(extraKey_filePath_, filePath);
    intent.putExtra(extraKey_enableSkipButton_, enableSkipButton);
    intent.putExtra(extraKey_locale_, locale);
    intent.putExtra(extraKay_authenticationActivityClass_,
                    authenticationActivityClass);

    activity.startActivityForResult(intent, requestCode);
  }

  @Override
    public void onConfigurationChanged(Configuration newConfig) {
    Log.print("onConfigurationChanged");
    LocaleConfig.INSTANCE.fixLocale(this);

    // When the keyguard restricts input, playback is paused. Otherwise it resumes, unless the
    // activity is between onPause and onResume.
    if (keyguardManager_.inKeyguardRestrictedInputMode()) {
      Log.print("screen locked");
      isScreenLocked_ = true;
      videoView_.pause();
    } else {
      Log.print("screen unlocked");
      isScreenLocked_ = false;

      if (paused_) {
        Log.print("but paused");
      } else {
        videoView_.resume();
      }
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
    public void onCreate(Bundle savedInstanceState) {
    Log.print("onCreate");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onCreate(savedInstanceState);

    // If GameActivity reports that it did not launch the player, the video is skipped. The
    // authentication activity, when one was given, starts in a new task, and initialized_ stays
    // false.
    if (! GameActivity.didInvokeMoviePlayer()) {
      Log.print("GameActivity is not active. finish");

      // ログイン画面を開く
      Class<? extends Activity> authenticationActivityClass =
        (Class<? extends Activity>)getIntent().getSerializableExtra(extraKay_authenticationActivityClass_);

      if (authenticationActivityClass != null) {
        Intent intent = new Intent(this, authenticationActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }

      finish();
    } else {
      String filePath = getIntent().getStringExtra(extraKey_filePath_);
      // A missing path is fatal, so callers must always supply filePath.
      if (filePath == null) {
        throw new RuntimeException("filePath not found");
      }

      keyguardManager_ = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

      LinearLayout videoViewLayout = new LinearLayout(this);
      videoViewLayout.setGravity(Gravity.CENTER);

      videoView_ = new VideoView(this);
      videoViewLayout.addView(videoView_);
      // When Build.DEVICE is KYY04 the video layout keeps its default parameters; otherwise it is
      // sized to the display's full width and height.
      if (Build.DEVICE.equals("KYY04")) {
      } else {
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        videoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth(), display.getHeight()));
      }

      FrameLayout frameLayout = new FrameLayout(this);
      frameLayout.addView(videoViewLayout);

      // The skip button appears only when the extra is true; it defaults to false.
      if (getIntent().getBooleanExtra(extraKey_enableSkipButton_, false)) {
        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.movie_skip_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              Log.print("movie skipped");

              videoView_.stopPlayback();
              back(Result.SKIPPED);
            }
          });

        LinearLayout skipButtonLayout = new LinearLayout(this);
        skipButtonLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        skipButtonLayout.addView(button);
        if (Build.DEVICE.equals("KYY04")) {
          skipButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(0 - button.getWidth(), 0 - button.getHeight()));
        } else {
        }

        frameLayout.addView(skipButtonLayout);
      }

      setContentView(frameLayout);

      // Runs after setVideoPath and again whenever resume re-prepares the player; seeking to
      // position_ first lets playback continue from where onPause stopped it.
      videoView_.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          public void onPrepared(MediaPlayer mp) {
            Log.print("onPrepared");

            videoView_.seekTo(position_);
            videoView_.start();
          }
        });

      videoView_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          public void onCompletion(MediaPlayer mp) {
            Log.print("movie completed");

            back(Result.FINISHED);
          }
        });

      videoView_.setOnErrorListener(new MediaPlayer.OnErrorListener() {
          public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.print("movie has error(finished)");

            // A playback error ends the activity the same way as a normal finish; returning true
            // marks the error as handled, so the completion listener does not call back() a second
            // time.
            mp.reset();
            back(Result.FINISHED);

            return true;
          }
        });

      // Preparation is asynchronous; playback only starts in the prepared listener.
      videoView_.setVideoPath(filePath);
      initialized_ = true;
    }
  }

  @Override
    protected Dialog onCreateDialog(int id) {
    // Keeps a reference to the dialog that showDialog caches, so the lifecycle callbacks can hide
    // it and show it again.
    dialog_ = setDefaultDialogParameter(createDialogImpl(id));

    return dialog_;
  }

  @Override
    protected void onDestroy() {
    if (initialized_) {
      Log.print("onDestroy");
      videoView_.stopPlayback();
    }

    super.onDestroy();
  }

  @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result;

    switch (keyCode) {
    // Back is handled on key release and consumed; leaving happens only through the dialog's OK,
    // with BACK_KEY_PUSHED.
    case KeyEvent.KEYCODE_BACK:
      showDialog(DIALOG_ID_CLOSE_APPLICATION);
      result = true;
      break;

    default:
      result = super.onKeyUp(keyCode, event);
    }

    return result;
  }

  @Override
    public void onLowMemory() {
    Log.print("onLowMemory");

    super.onLowMemory();
    // Running low on memory ends playback and reports it as SKIPPED.
    back(Result.SKIPPED);
  }

  @Override
    protected void onPause() {
    Log.print("onPause");

    paused_ = true;

    if (initialized_) {
      // The position has to be read before suspend releases the player, or it would be lost.
      position_ = videoView_.getCurrentPosition();
      videoView_.suspend();
    }

    super.onPause();
  }

  @Override
    protected void onResume() {
    Log.print("onResume");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onResume();
    paused_ = false;

    if (initialized_) {
      // Behind a keyguard, resuming is deferred to onWindowFocusChanged through isScreenLocked_.
      if (keyguardManager_.inKeyguardRestrictedInputMode()) {
        isScreenLocked_ = true;
      } else {
        isScreenLocked_ = false;
        videoView_.resume();
      }
    }

    // The dialog is hidden here and shown again when the window regains focus.
    if (dialog_ != null) {
      dialog_.hide();
    }
  }

  @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    Log.print("onWindowFocusChanged : " + hasFocus);

    if (hasFocus) {
      if (dialog_ != null) {
        dialog_.show();
      }

      if (isScreenLocked_) {
        videoView_.resume();
        isScreenLocked_ = false;
      }
    }

    super.onWindowFocusChanged(hasFocus);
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
