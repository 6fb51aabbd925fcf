/*
 * Builds the login screen as a FrameLayout with overlapping children. These are a column with the
 * logo above a background image, a bottom-left column with a check button and a start button, a
 * bottom-right close button, and, only in debug builds with a listener, a top-left clear-cookie
 * button. Clicks go straight to the listeners passed in. The check button starts disabled and
 * enableCheckButton is the only way to turn it on, so the caller decides when checking becomes
 * available.
 */
package jp.co.ixvonor.bale.launcher;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.ixvonor.bale.BuildMode;
import jp.co.ixvonor.bale.DefaultActivity;

public final
class LoginUi
{
	/**
	 * Kept as a field so that enableCheckButton can reach it after construction.
	 */
	private final Button checkButton_;

	/**
	 * The content view is set at the end, so constructing the object is enough to show the screen.
	 * clearCookieListener may be null, and then the debug button is left out.
	 */
	public LoginUi
		(Activity activity,
		 View.OnClickListener startListener,
		 View.OnClickListener closeListener,
		 View.OnClickListener checkListener,
		 View.OnClickListener clearCookieListener)
	{
		LinearLayout logo = new LinearLayout(activity);
		logo.setOrientation(LinearLayout.VERTICAL);
		{
			ImageView icon = new ImageView(activity);
			icon.setImageResource(R.drawable.login_sqmk_logo);
			logo.addView(icon);
		}
		{
			ImageView background = new ImageView(activity);
			background.setImageResource(R.drawable.login_background);
			background.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logo.addView(background);
		}

		// FrameLayout draws each later child over the earlier ones, so the button columns sit on
		// top of the logo column.
		FrameLayout mainLayout = null;
		mainLayout = new FrameLayout(activity);
		mainLayout.addView(logo);
		{
			LinearLayout buttons = new LinearLayout(activity);
			buttons.setOrientation(LinearLayout.VERTICAL);
			// Each button column fills the frame, and its gravity pins its buttons to one corner.
			// This is how the left and right columns avoid overlapping each other.
			buttons.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			checkButton_ = new Button(activity);
			{
				checkButton_.setBackgroundResource(R.drawable.login_button);
				checkButton_.setText(R.string.login_check);
				checkButton_.setTextColor(Color.WHITE);
				DefaultActivity.setDefaultFontSize(checkButton_);
				checkButton_.setOnClickListener(checkListener);
				ViewGroup.LayoutParams params;
				params = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				checkButton_.setLayoutParams(params);
			}
			checkButton_.setEnabled(false);
			buttons.addView(checkButton_);
			{
				// An empty 12sp label used only as vertical spacing between the check and start
				// buttons.
				TextView ghostForDecoration;
				ghostForDecoration = new TextView(activity);
				ghostForDecoration.setTextSize(12);
				buttons.addView(ghostForDecoration);
			}
			{
				Button button;
				button = new Button(activity);
				button.setBackgroundResource(R.drawable.login_button_special);
				button.setText(R.string.login_start);
				button.setTextColor(Color.WHITE);
				DefaultActivity.setDefaultFontSize(button);
				button.setOnClickListener(startListener);
				ViewGroup.LayoutParams params;
				params = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				button.setLayoutParams(params);
				buttons.addView(button);
			}
			mainLayout.addView(buttons);
		}
		{
			LinearLayout buttons = new LinearLayout(activity);
			buttons.setOrientation(LinearLayout.VERTICAL);
			buttons.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			Button button = new Button(activity);
			button.setBackgroundResource(R.drawable.login_button);
			button.setText(R.string.login_close);
			button.setTextColor(Color.WHITE);
			DefaultActivity.setDefaultFontSize(button);
			button.setOnClickListener(closeListener);
			ViewGroup.LayoutParams params;
			params = new ViewGroup.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(params);
			buttons.addView(button);
			mainLayout.addView(buttons);
		}

		// Shown only in DEBUG builds with a listener. This button keeps the default button look,
		// with no custom background or text color.
		if
		(BuildMode.CURRENT_MODE == BuildMode.DEBUG
		 &&
		 clearCookieListener != null)
		{
			{
				LinearLayout buttons = new LinearLayout(activity);
				buttons.setOrientation(LinearLayout.VERTICAL);
				buttons.setGravity(Gravity.TOP | Gravity.LEFT);
				ViewGroup.LayoutParams params;
				params = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				buttons.setLayoutParams(params);
				{
					Button button;
					button = new Button(activity);
					button.setText("clear cookie");
					button.setOnClickListener(clearCookieListener);
					buttons.addView(button);
				}
				mainLayout.addView(buttons);
			}
		}

		activity.setContentView(mainLayout);
	}

	/**
	 * Turns on the check button that the constructor left disabled. Calling it again has no
	 * further effect.
	 */
	public void enableCheckButton()
	{
		checkButton_.setEnabled(true);
	}
}
