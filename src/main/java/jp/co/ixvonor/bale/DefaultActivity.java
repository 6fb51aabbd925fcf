package jp.co.ixvonor.bale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Base of the launcher's activities and the movie player: the one text size and the dialog
 * settings they share, and the dialog shown when external storage is missing.
 */
public class DefaultActivity extends Activity {

  /**
   * Shown by DownloaderActivityEx when external storage cannot be reached.
   */
  private static final int DIALOG_ID_NO_EXTERNAL_STORAGE = -1001;

  /**
   * Text size, in sp, of dialog texts and buttons.
   */
  private static final float DEFAULT_FONT_SIZE = 18.0f;

  /**
   * SP units follow the user's font scale setting.
   */
  public static void setDefaultFontSize(final TextView textView) {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_FONT_SIZE);
  }

  /**
   * Returns the dialog it is given, null included, so it can wrap any onCreateDialog result.
   */
  public static Dialog setDefaultDialogParameter(final Dialog dialog) {
    if (dialog != null) {
      // A touch outside no longer cancels the dialog; Back still cancels it.
      dialog.setCanceledOnTouchOutside(false);
    }
    return dialog;
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    // Other IDs, subclasses' own included, go to the platform.
    if (id != DIALOG_ID_NO_EXTERNAL_STORAGE) {
      return super.onCreateDialog(id);
    }

    final TextView textView = new TextView(this);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    setDefaultFontSize(textView);
    textView.setText(R.string.no_external_storage);

    // Nothing can go on without storage, so both ways out finish the activity.
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(textView);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(final DialogInterface dialog, final int which) {
        finish();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(final DialogInterface dialog) {
        finish();
      }
    });
    // Not passed through setDefaultDialogParameter, so a touch outside cancels it, and that
    // finishes the activity too.
    return builder.create();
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
