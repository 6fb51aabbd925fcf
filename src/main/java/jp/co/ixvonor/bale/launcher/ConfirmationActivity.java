/*
 * Shows a logo screen with a progress dialog while a background thread calls requiredSize(). It
 * then replaces the wait with a text giving the size, formatted by Helper.toMByteString, and a
 * button that calls startNextActivity. The dialog is dismissed in onPause and shown again on
 * resume or on regaining focus until disableProgressDialog_ is set. That flag is set once the
 * message appears, or by dismissProgressDialog(true), after which the dialog stays hidden.
 */
package jp.co.ixvonor.bale.launcher;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.ixvonor.bale.DefaultActivity;
import jp.co.ixvonor.bale.Log;

public abstract class ConfirmationActivity extends DownloaderActivity
{
	/**
	 * Created with the constructing thread's looper, so results posted from the worker thread run
	 * where the views may be touched.
	 */
	private final Handler handler_ = new Handler();

	private ProgressDialog progressDialog_;
	private LinearLayout mainLayout_;

	private ExecutorService task_;

	/**
	 * Volatile because it is written from posted UI code and from subclasses, and read in
	 * lifecycle callbacks.
	 */
	private volatile boolean disableProgressDialog_;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mainLayout_ = new LinearLayout(this);

		mainLayout_.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout_.setOrientation(LinearLayout.VERTICAL);

		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setGravity(Gravity.TOP | Gravity.RIGHT);

		ImageView logo = new ImageView(this);

		logo.setImageResource(R.drawable.lc_logo);

		lineLayout.addView(logo);

		mainLayout_.addView(lineLayout);

		progressDialog_ = new ProgressDialog(this);
		DefaultActivity.setDefaultDialogParameter(progressDialog_);

		progressDialog_.setMessage(getResources().getText(R.string.calc_connection_time));

		progressDialog_.setCancelable(false);

		// The worker only posts its result through handler_, so the message is added after
		// onCreate has returned.
		startTask();

		setContentView(mainLayout_);
	}

	@Override
	protected void onPause()
	{
		if (progressDialog_.isShowing())
		{
			progressDialog_.dismiss();
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Without window focus the dialog is left to onWindowFocusChanged, which shows it once
		// focus arrives.
		if (hasWindowFocus() && !disableProgressDialog_)
		{
			progressDialog_.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			if (!disableProgressDialog_ && !progressDialog_.isShowing())
			{
				progressDialog_.show();
			}
		}
	}

	/**
	 * With disable false the dialog is only hidden and may reappear on the next resume or focus
	 * gain.
	 */
	protected void dismissProgressDialog(boolean disable)
	{
		if (progressDialog_.isShowing())
		{
			progressDialog_.dismiss();
		}

		if (disable)
		{
			disableProgressDialog_ = true;
		}
	}

	protected abstract void startNextActivity();

	@Override
	protected abstract void taskFailed();

	private void startTask()
	{
		// A single worker thread runs the one size query off the UI thread.
		task_ = Executors.newSingleThreadExecutor();

		task_.execute(new Runnable()
		{
			@Override
			public void run()
			{
				long size = requiredSize();

				// A negative size is only logged: no message or button is added and the dialog
				// keeps showing.
				if (size < 0)
				{
					Log.print("bad requiredSize");
				}
				else
				{
					final String sizeText = Helper.toMByteString(size);

					handler_.post(new Runnable()
					{
						@Override
						public void run()
						{
							showMessage(sizeText);

							if (progressDialog_.isShowing())
							{
								progressDialog_.dismiss();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Appends a blank spacer, the size text, another spacer and the start button below the logo.
	 * It then blocks the dialog from being shown again.
	 */
	private void showMessage(String sizeText)
	{
		TextView text = new TextView(this);
		text.setText(" ");
		mainLayout_.addView(text);

		text = new TextView(this);

		text.setText(getResources().getString(R.string.download_confirmation, sizeText));

		setDefaultFontSize(text);

		text.setGravity(Gravity.CENTER);

		mainLayout_.addView(text);

		text = new TextView(this);
		text.setText(" ");

		mainLayout_.addView(text);

		Button button = new Button(this);

		button.setBackgroundResource(R.drawable.lc_button);
		button.setText(R.string.start_download);
		button.setTextColor(Color.WHITE);

		setDefaultFontSize(button);

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startNextActivity();
			}
		});

		mainLayout_.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		disableProgressDialog_ = true;
	}
}
