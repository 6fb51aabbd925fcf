/*
 * Checks the CRC of extracted files one at a time by driving CrcCheckTask through its Listener
 * callbacks, shows progress and remaining time through DownloaderUi, and returns a Result to the
 * caller. crcPairs_ works as a queue whose head is the file being checked: each success or failure
 * removes the head and starts the next, and each failure also records the path in brokenList_.
 * When the queue empties, a success or failure dialog asks for confirmation, and OK on failure
 * deletes the broken files. Pausing discards the running task and its counted progress, and
 * resuming restarts the head entry.
 */
package jp.co.ixvonor.bale.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvonor.bale.DefaultActivity;
import jp.co.ixvonor.bale.Log;

public abstract class CrcCheckActivity extends DefaultActivity implements CrcCheckTask.Listener
{
	/**
	 * Key of the Result extra that back() puts into the returned intent.
	 */
	public static String SERIALIZABLR_EXTRA_KEY_RESULT = "CrcCheckActivity_serializable_extra_key_result";

	/**
	 * Dialog ids passed to showDialog and handled in createDialogImpl.
	 */
	private static final int DIALOG_ID_FAILED_TO_CHECK_CRC = 0;
	private static final int DIALOG_ID_SUCCEEDED_TO_CHECH_CRC = 1;
	private static final int DIALOG_ID_NO_EXTERNAL_STORAGE = 2;
	private static final int DIALOG_ID_CANCELL_CHECK_CRC = 3;

	public static enum Result
	{
		SUCCEEDED, FAILED, CANCELLED,
	}

	public static final class Pair
	{
		public final String extractFilePath;
		public final long crc;

		public Pair(String extractFilePath, long crc)
		{
			this.extractFilePath = extractFilePath;
			this.crc = crc;
		}
	}

	/**
	 * Tracks the bytes checked against the total from totalResourcesSize(); the total must be
	 * positive, so progressRate never divides by zero.
	 */
	private static final class Info
	{
		private final long totalSize_;

		private long checkedSize_;

		Info(long totalSize)
		{
			if (totalSize <= 0)
			{
				throw new IllegalArgumentException("totlaSize <= 0");
			}

			this.totalSize_ = totalSize;
		}

		void addCheckedSize(long checkedSize)
		{
			checkedSize_ += checkedSize;

			// negative deltas are added when a running check is discarded
			if (checkedSize_ < 0)
			{
				// Clamping keeps restSize no larger than the total.
				checkedSize_ = 0;
			}
		}

		long checkedSize()
		{
			return checkedSize_;
		}

		/**
		 * For example, 50 checked of 200 total gives 0.25.
		 */
		float progressRate()
		{
			return (float)checkedSize_ / totalSize_;
		}

		/**
		 * Can reach zero or below when more is checked than the stated total; crcCheckProgressed
		 * treats that as finished.
		 */
		long restSize()
		{
			return totalSize_ - checkedSize_;
		}
	}

	private final Handler handler_ = new Handler();
	private final List<String> brokenList_ = new ArrayList<String>();

	private DownloaderUi ui_;

	private List<Pair> crcPairs_;

	private CrcCheckTask crcCheckTask_;

	/**
	 * Start of the whole check, moved later on each resume by the time lost with a discarded task.
	 */
	private long startMiliSec_;
	/**
	 * When the current task was started.
	 */
	private long eachStartMiliSec_;
	/**
	 * Time of the last UI refresh; zero until the first progress callback.
	 */
	private long updatedMiliSec_;

	private Info info_;

	protected abstract long totalResourcesSize();

	protected abstract List<Pair> crcPairs();

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without storage, ui_, info_ and crcPairs_ stay unset; the other callbacks check storage
		// again before using them, and onResume shows the no-storage dialog.
		if (!Helper.hasStorage(this))
		{
			return;
		}

		ui_ = new DownloaderUi(this, DownloaderUi.Mode.CRC_CHECK, false, null);

		info_ = new Info(totalResourcesSize());

		crcPairs_ = crcPairs();

		// The list must be non-empty and mutable, because nextOne removes entries from it.
		if (crcPairs_ == null || crcPairs_.isEmpty())
		{
			throw new RuntimeException("crcPairs is null or empty");
		}

		startMiliSec_ = System.currentTimeMillis();
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		Log.print("onPause");

		if (Helper.hasStorage(this))
		{
			if (crcCheckTask_ != null)
			{
				// Removes the task's counted progress, since the task is destroyed and onResume
				// checks the same head file again from the start.
				info_.addCheckedSize(-crcCheckTask_.totalSize());

				crcCheckTask_.destruct();
				crcCheckTask_ = null;
			}
		}

		super.onPause();
	}

	/**
	 * @see DefaultActivity#onCreateDialog(int)
	 */
	@Override
	public Dialog onCreateDialog(final int id)
	{
		// Every dialog, including the superclass's, gets the default parameters.
		return setDefaultDialogParameter(createDialogImpl(id));
	}

	private Dialog createDialogImpl(int id)
	{
		TextView text = new TextView(this);

		text.setGravity(Gravity.CENTER_HORIZONTAL);

		setDefaultFontSize(text);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(text);

		Dialog dialog = null;

		switch (id)
		{
		case DIALOG_ID_SUCCEEDED_TO_CHECH_CRC:
			text.setText(R.string.succeeded_to_check_crc);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					back(Result.SUCCEEDED);
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					back(Result.CANCELLED);
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					back(Result.CANCELLED);
				}
			});

			dialog = builder.create();
			break;

		case DIALOG_ID_FAILED_TO_CHECK_CRC:
			text.setText(R.string.failed_to_check_crc);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Each broken file is deleted before returning FAILED; a failed delete is only
					// logged.
					for (String filePath : brokenList_)
					{
						if (!new File(filePath).delete())
						{
							Log.print("failed to delete file");
						}
						else
						{
							Log.print("delete file : " + filePath);
						}
					}

					back(Result.FAILED);
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					back(Result.CANCELLED);
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					back(Result.CANCELLED);
				}
			});

			dialog = builder.create();
			break;

		case DIALOG_ID_NO_EXTERNAL_STORAGE:
			text.setText(R.string.no_external_storage);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					finish();
				}
			});

			dialog = builder.create();
			break;

		case DIALOG_ID_CANCELL_CHECK_CRC:
			text.setText(R.string.cancell_check_crc);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					back(Result.CANCELLED);
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel or back closes only this dialog; nothing here stops the running
					// check.
					removeDialog(id);
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					removeDialog(id);
				}
			});

			dialog = builder.create();
			break;

		default:
			// Unknown ids fall through to the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		Log.print("onDestroy");

		// The storage check mirrors onCreate, where nothing is set up without storage.
		if (Helper.hasStorage(this) && crcCheckTask_ != null)
		{
			crcCheckTask_.destruct();
		}

		super.onDestroy();
	}

	/**
	 * @see android.app.Activity#onKeyUp(int, KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;

		switch (keyCode)
		{
		// Back asks for confirmation instead of leaving, and returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			showDialog(DIALOG_ID_CANCELL_CHECK_CRC);
			break;

		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		Log.print("onResume");

		super.onResume();

		if (!Helper.hasStorage(this))
		{
			Log.print("failed to access external storage(necessary)");

			showDialog(DIALOG_ID_NO_EXTERNAL_STORAGE);
		}
		else
		{
			// Shifts the overall start by the time since the current task began. For example, a
			// task started at 10 s and resumed at 25 s moves the start 15 s later, matching the
			// progress dropped in onPause.
			if (eachStartMiliSec_ != 0)
			{
				startMiliSec_ += System.currentTimeMillis() - eachStartMiliSec_;
			}

			if (crcCheckTask_ == null)
			{
				eachStartMiliSec_ = System.currentTimeMillis();

				// After the last file the queue is empty, so a pause and resume cycle starts
				// nothing.
				if (!crcPairs_.isEmpty())
				{
					Pair pair = crcPairs_.get(0);

					crcCheckTask_ = new CrcCheckTask(this, pair.extractFilePath, pair.crc);
					crcCheckTask_.execute();
				}
			}
		}
	}

	@Override
	public void crcCheckFailed(CrcCheckTask task)
	{
		Log.print("failed to check CRC : " + Helper.tipOfPath(task.inputFilePath()));

		// Broken paths are collected and acted on only after all files are checked.
		brokenList_.add(task.inputFilePath());

		nextOne();
	}

	@Override
	public void crcCheckProgressed(CrcCheckTask task, long checkedSize)
	{
		info_.addCheckedSize(checkedSize);

		// Starting the clock at the first callback makes the first refresh wait at least a second.
		if (updatedMiliSec_ == 0)
		{
			updatedMiliSec_ = System.currentTimeMillis();
		}

		long nowMiliSec = System.currentTimeMillis();

		// refresh the UI at most once per second
		if (nowMiliSec - updatedMiliSec_ >= 1000)
		{
			long restSize = info_.restSize();

			// Shows a full bar and zero time once nothing remains.
			if (restSize <= 0)
			{
				ui_.remainingTime(0);
				ui_.firstProgress(DownloaderUi.MAX_PROGRESS);
			}
			else
			{
				// For example, 50 MB checked in 10 s gives 5 MB/s, so 100 MB left gives 20 s
				// remaining.
				float seconds = (float)(nowMiliSec - startMiliSec_) / 1000.0f;

				if (!Float.isNaN(seconds))
				{
					float averageSize = info_.checkedSize() / seconds;

					// 0/0 gives NaN, for example when nothing has been checked at zero elapsed
					// time. Such ticks skip the update and keep updatedMiliSec_, so the next
					// callback tries again.
					if (!Float.isNaN(averageSize))
					{
						float remainingTime = restSize / averageSize;

						if (!Float.isNaN(remainingTime))
						{
							ui_.remainingTime((int)remainingTime);

							float progressRate = (DownloaderUi.MAX_PROGRESS * info_.progressRate());

							ui_.firstProgress((int)progressRate);

							updatedMiliSec_ = nowMiliSec;
						}
					}
				}
			}
		}
	}

	@Override
	public void crcCheckSucceeded(CrcCheckTask task)
	{
		Log.print("succeeded to check CRC : " + Helper.tipOfPath(task.inputFilePath()));

		nextOne();
	}

	private void nextOne()
	{
		// Drops the file whose check just ended, whether it passed or failed.
		crcPairs_.remove(0);

		if (crcPairs_.isEmpty())
		{
			Log.print("all files CRC check finished");

			// Posted through handler_ so the UI update and dialog run on the activity's thread.
			handler_.post(new Runnable()
			{
				@Override
				public void run()
				{
					ui_.completed(null);

					showDialog(brokenList_.isEmpty() ? DIALOG_ID_SUCCEEDED_TO_CHECH_CRC : DIALOG_ID_FAILED_TO_CHECK_CRC);
				}
			});
		}
		else
		{
			eachStartMiliSec_ = System.currentTimeMillis();

			Pair pair = crcPairs_.get(0);

			crcCheckTask_ = new CrcCheckTask(this, pair.extractFilePath, pair.crc);
			crcCheckTask_.execute();
		}
	}

	/**
	 * Always reports RESULT_OK; the outcome is carried in the Serializable enum extra.
	 */
	private void back(Result result)
	{
		Log.print("back. result : " + result.toString());

		Intent intent = new Intent();

		intent.putExtra(SERIALIZABLR_EXTRA_KEY_RESULT, result);

		setResult(RESULT_OK, intent);

		finish();
	}
}
