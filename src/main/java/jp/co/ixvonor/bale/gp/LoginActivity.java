package jp.co.ixvonor.bale.gp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.co.ixvonor.bale.DefaultActivity;
import jp.co.ixvonor.bale.GameActivity;
import jp.co.ixvonor.bale.LocaleConfig;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.launcher.CrcCheckActivity;
import jp.co.ixvonor.bale.launcher.LoginUi;

/**
 * The launcher. Start downloads the expansion file first when it is missing, then starts the
 * game; Check verifies the file's CRC; Close quits. The game comes back here after a restart.
 */
public final class LoginActivity extends DefaultActivity {

  /**
   * Dialog IDs and request codes are separate numberings, so both may be 0.
   */
  private static final int DIALOG_ID_BAD_INTERNAL_STORAGE = 0;
  private static final int REQUEST_CODE_CRC_CHECK = 0;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The locale is set again before super, since the new configuration carries the device locale.
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.print("onCreate");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onCreate(savedInstanceState);

    // No cookies in the Google Play build, so no clear-cookie button.
    LoginUi ui = new LoginUi(this,
                             new View.OnClickListener() {
                               public void onClick(View v) {
                                 start();
                               }
                             },
                             new View.OnClickListener() {
                               public void onClick(View v) {
                                 finish();
                               }
                             },
                             new View.OnClickListener() {
                               public void onClick(View v) {
                                 // Its result is only logged, in onActivityResult.
                                 CrcCheckActivityEx.startActivityForResult(LoginActivity.this, REQUEST_CODE_CRC_CHECK);
                               }
                             },
                             null);

    // There is nothing to check until the expansion file is there.
    if (DownloaderActivityEx.hasAllResourceFiles(this)) {
      ui.enableCheckButton();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // data is null when the check activity ends without a result, for instance by Back.
    if (requestCode == REQUEST_CODE_CRC_CHECK && data != null) {
      CrcCheckActivity.Result result =
        (CrcCheckActivity.Result)data.getSerializableExtra(CrcCheckActivity.SERIALIZABLR_EXTRA_KEY_RESULT);
      Log.print("CRC check result : " + result);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Other IDs, DefaultActivity's no-storage dialog among them, go to super.
    if (id != DIALOG_ID_BAD_INTERNAL_STORAGE) {
      return super.onCreateDialog(id);
    }

    TextView textView = new TextView(this);
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    setDefaultFontSize(textView);
    textView.setText(R.string.bad_internal_storage);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(textView);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // removeDialog, not dismiss, so onCreateDialog builds the dialog afresh the next time.
          removeDialog(DIALOG_ID_BAD_INTERNAL_STORAGE);
        }
      });

    return setDefaultDialogParameter(builder.create());
  }

  @Override
  public void onResume() {
    Log.print("onResume");
    LocaleConfig.INSTANCE.fixLocale(this);

    super.onResume();
  }

  /**
   * The game needs its home folder to hold the Documents files; those already there count as
   * room.
   */
  private void start() {
    // With the expansion file missing, the download comes first; the game is not started here.
    if (!DownloaderActivityEx.hasAllResourceFiles(this)) {
      ConfirmationActivityEx.startActivity(this);
    } else if (GameActivity.freeSizeOfHomeDir(this) + GameActivity.documentsDirSize(this)
               < GameActivity.requiredHomeDirSize()) {
      // Example: 30 MB free plus 20 MB in Documents against 60 MB required gives 50 < 60, so the
      // dialog shows.
      showDialog(DIALOG_ID_BAD_INTERNAL_STORAGE);
    } else {
      // FactoryImpl is this build's Factory.
      GameActivity.startActivity(this, FactoryImpl.class);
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
