/*
 * Builds and drives a progress screen. The constructor lays out a logo, a waiting row with a
 * spinner and a status label, a remaining-time label and a horizontal progress bar, then installs
 * it as the activity's content view. Callers then push progress values and remaining seconds, and
 * remainingTime swaps the status label text once per stage using the per-mode string IDs and the
 * once-only flags. completed ends the screen by hiding the spinner and label, filling the bars and
 * optionally adding a start button, and it runs only once. Every call touches views, so calls
 * belong on the UI thread.
 */
package jp.co.ixvonor.bale.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.ixvonor.bale.BuildMode;
import jp.co.ixvonor.bale.DefaultActivity;

public final
class DownloaderUi
{
	/**
	 * Upper bound of both bars, so progress values use a 0 to 1000 scale. For example, 500 shows a
	 * bar half full, and completed sets this value to fill both bars.
	 */
	public static final int MAX_PROGRESS = 1000;

	private final Activity activity_;
	private final Mode mode_;
	private final ProgressBar indicator_;
	private final TextView remainingTimeText_;
	private final TextView remainingTime_;
	private final ProgressBar firstProgressBar_;
	private final ProgressBar secondProgressBar_;
	private final LinearLayout mainLayout_;

	/**
	 * Once-only guards. Each one is set the first time its label switch happens, so later calls to
	 * remainingTime never rewrite the status text for that stage again.
	 */
	private boolean isAlreadyFirstProgressed_;
	private boolean isAlreadySecondProgressed_;
	/**
	 * Set by completed, so a second call returns at once and adds no second spacer or button.
	 */
	private boolean isCompleted_;

	/**
	 * Picks the four status strings the screen shows: one while waiting, one for each of the two
	 * stages, and one on completion.
	 */
	public enum Mode
	{
		DOWNLOAD_ONLY(
			R.string.calc_connection_time,
			R.string.download_to_finish,
			R.string.install_to_finish,
			R.string.install_completed),
		DOWNLOAD_WITHOUT_INSTALL(
			R.string.calc_connection_time,
			R.string.download_to_finish,
			R.string.download_to_finish,
			R.string.download_completed),
		CRC_CHECK(
			R.string.calc_process_time,
			R.string.chech_to_finish,
			R.string.chech_to_finish,
			R.string.check_completed);

		final int WAITING_TEXT_RESOURCE_ID;
		final int FIRST_PROGRESS_TEXT_RESOURCE_ID;
		final int SECOND_PROGRESS_TEXT_RESOURCE_ID;
		final int COMPLESION_TEXT_RESOURCE_ID;

		private Mode
			(int waitingTextResourceId,
			 int firstProgressTextResourceId,
			 int secondProgressTextResourceId,
			 int completionTextResourceId)
		{
			WAITING_TEXT_RESOURCE_ID = waitingTextResourceId;
			FIRST_PROGRESS_TEXT_RESOURCE_ID = firstProgressTextResourceId;
			SECOND_PROGRESS_TEXT_RESOURCE_ID = secondProgressTextResourceId;
			COMPLESION_TEXT_RESOURCE_ID = completionTextResourceId;
		}
	}
	
	/**
	 * When isRetrying is true, the retry message replaces the mode's waiting text. apkVersionName
	 * appears beside the logo only in non-release builds and only when it is not null. The whole
	 * view tree is built here and set as the content view at the end, so constructing the object
	 * is enough to show the screen.
	 */
	public DownloaderUi(Activity activity, Mode mode, boolean isRetrying, String apkVersionName)
	{
		activity_ = activity;
		mode_ = mode;

		mainLayout_ = new LinearLayout(activity_);
		mainLayout_.setOrientation(LinearLayout.VERTICAL);

		{
			LinearLayout logo = new LinearLayout(activity_);
			logo.setGravity(Gravity.TOP | Gravity.RIGHT);
			if(BuildMode.CURRENT_MODE != BuildMode.RELEASE && apkVersionName != null){
				TextView version = new TextView(activity_);
				version.setTextSize(12);
				version.setText(apkVersionName);
				logo.addView(version);
			}
			ImageView icon = new ImageView(activity_);
			icon.setImageResource(R.drawable.lc_logo);
			logo.addView(icon);
			mainLayout_.addView(logo);
		}

		mainLayout_.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout progressLayout;
		progressLayout = new LinearLayout(activity_);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		progressLayout.setGravity(Gravity.CENTER);

		Display display;
		display = ((WindowManager)activity_.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay();

		// The progress area is sized from the display: three quarters of its width and a third of
		// its height. For example, a 720 x 1280 display gives 540 x 426 pixels after truncation.
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams
		((int)(display.getWidth() * 0.75f),
		 (int)(display.getHeight() * 0.33333334f));
		progressLayout.setLayoutParams(params);

		LinearLayout waitingLayout;
		waitingLayout = new LinearLayout(activity_);
		waitingLayout.setOrientation(LinearLayout.HORIZONTAL);
		waitingLayout.setGravity(Gravity.CENTER);
		indicator_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleSmall);
		waitingLayout.addView(indicator_);
		{
			// A one-space label keeps a small gap between the spinner and the status text.
			TextView ghostForCenter;
			ghostForCenter = new TextView(activity_);
			ghostForCenter.setText(" ");
			waitingLayout.addView(ghostForCenter);
		}
		{
			remainingTimeText_ = new TextView(activity_);
			if(isRetrying)
			{
				remainingTimeText_.setText(R.string.retry_download);
			}
			else
			{
				remainingTimeText_.setText(mode_.WAITING_TEXT_RESOURCE_ID);
			}
			DefaultActivity.setDefaultFontSize(remainingTimeText_);
			remainingTimeText_.setGravity(Gravity.RIGHT);
			waitingLayout.addView(remainingTimeText_);
		}
		progressLayout.addView(waitingLayout);

		remainingTime_ = new TextView(activity_);
		DefaultActivity.setDefaultFontSize(remainingTime_);
		remainingTime_.setGravity(Gravity.RIGHT);
		progressLayout.addView(remainingTime_);

		firstProgressBar_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleHorizontal);
		firstProgressBar_.setMax(MAX_PROGRESS);
		firstProgressBar_.setProgressDrawable
			(activity_.getResources().getDrawable(R.drawable.lc_progressbar));
		if(mode_ == Mode.DOWNLOAD_ONLY ||
		   mode_ == Mode.DOWNLOAD_WITHOUT_INSTALL ||
		   mode_ == Mode.CRC_CHECK)
		{
			progressLayout.addView(firstProgressBar_);
		}

		// This bar gets the same scale and drawable as the first bar, but this constructor adds it
		// to no layout, so its isShown result depends on it being attached elsewhere.
		secondProgressBar_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleHorizontal);
		secondProgressBar_.setMax(MAX_PROGRESS);
		secondProgressBar_.setProgressDrawable
			(activity_.getResources().getDrawable(R.drawable.lc_progressbar));

		mainLayout_.addView(progressLayout);
		activity_.setContentView(mainLayout_);
	}

	/**
	 * Reuses the first bar for extraction. Setting the first-stage flag stops remainingTime from
	 * later replacing the install text with the first-progress text.
	 */
	public void changeModeToExtractOnSameBar()
	{
		isAlreadyFirstProgressed_ = true; // 1回だけ文言を切り替える
		remainingTimeText_.setText(R.string.install_to_finish);
	}

	/**
	 * listener may be null. In that case no start button is added and the screen just shows the
	 * completion text.
	 */
	public void completed(View.OnClickListener listener)
	{
		if(isCompleted_)
		{
			return;
		}

		isCompleted_ = true;

		indicator_.setVisibility(View.INVISIBLE);
		remainingTimeText_.setVisibility(View.INVISIBLE);
		remainingTime_.setText(mode_.COMPLESION_TEXT_RESOURCE_ID);
		// When the second bar is not on screen, a blank 16sp label is appended as spacing before
		// the optional button.
		if(!secondProgressBar_.isShown())
		{
			TextView ghostForCenter;
			ghostForCenter = new TextView(activity_);
			ghostForCenter.setTextSize(16);
			mainLayout_.addView(ghostForCenter);
		}
		firstProgressBar_.setProgress(MAX_PROGRESS);
		secondProgressBar_.setProgress(MAX_PROGRESS);

		if(listener != null)
		{
			Button button = new Button(activity_);
			button.setBackgroundResource(R.drawable.lc_button);
			button.setText(R.string.start_game);
			button.setTextColor(Color.WHITE);
			DefaultActivity.setDefaultFontSize(button);
			button.setOnClickListener(listener);
			mainLayout_.addView(button, new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public int firstProgress()
	{
		return firstProgressBar_.getProgress();
	}

	/**
	 * Takes a value on the 0 to MAX_PROGRESS scale. A first bar still at 0 is what lets
	 * remainingTime show the first-stage text.
	 */
	public void firstProgress(int value)
	{
		firstProgressBar_.setProgress(value);
	}

	/**
	 * Formats whole seconds as minutes plus zero-padded seconds. For example, 125 loops twice to 2
	 * minutes with 5 left, and 5 is padded to give "2:05". Zero or a negative value shows "0:00"
	 * and skips the label switches.
	 */
	public void remainingTime(int second)
	{
		if(second > 0)
		{
			// Both label checks run only while the time is positive. The first switches while the
			// first bar is visible and still at 0. The second switches once the second bar is
			// visible and has progress.
			if(firstProgressBar_.isShown() &&
				 firstProgressBar_.getProgress() == 0 &&
				 !isAlreadyFirstProgressed_)
			{
				isAlreadyFirstProgressed_ = true; // 1回だけ文言を切り替える
				remainingTimeText_.setText(mode_.FIRST_PROGRESS_TEXT_RESOURCE_ID);
			}

			// If both switches fire in the same call, the second-stage text wins because it is set
			// last.
			if(secondProgressBar_.isShown() &&
				 secondProgressBar_.getProgress() > 0 &&
				 !isAlreadySecondProgressed_)
			{
				isAlreadySecondProgressed_ = true; // 1回だけ文言を切り替える
				remainingTimeText_.setText(mode_.SECOND_PROGRESS_TEXT_RESOURCE_ID);
			}

			int minute;
			minute = 0;
			while(second >= 60)
			{
				++minute;
				second -= 60;
			}

			String secondString;
			secondString = String.valueOf(second);
			if(secondString.length() == 1)
			{
				secondString = "0" + secondString;
			}
			remainingTime_.setText(minute + ":" + secondString);
		}
		else
		{
			remainingTime_.setText("0:00");
		}
	}

	public int secondProgress()
	{
		return secondProgressBar_.getProgress();
	}

	/**
	 * Takes a value on the 0 to MAX_PROGRESS scale. A positive value here, while the bar is shown,
	 * is what lets remainingTime switch to the second-stage text.
	 */
	public void secondProgress(int value)
	{
		secondProgressBar_.setProgress(value);
	}
}
