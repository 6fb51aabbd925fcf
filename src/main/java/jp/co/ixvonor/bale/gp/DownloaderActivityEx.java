/*
 * Makes sure every expansion file listed by ExpansionFileXml is on external storage before the
 * game starts, and downloads missing files through the expansion downloader library. onCreate
 * checks storage and parses the list into expansionFileXmls_, then startTask either completes at
 * once or calls startDownload, which checks free space and a Google account, creates the client
 * stub and starts DownloaderServiceEx. The service reports back through onServiceConnected,
 * onDownloadProgress and onDownloadStateChanged, and all UI work from these callbacks is posted to
 * handler_. The stub is connected in onStart and disconnected in onStop. taskCompleted launches
 * GameActivity either directly or from the download UI's completed button.
 */
package jp.co.ixvonor.bale.gp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import jp.co.ixvonor.bale.BuildMode;
import jp.co.ixvonor.bale.DefaultActivity;
import jp.co.ixvonor.bale.GameActivity;
import jp.co.ixvonor.bale.LocaleConfig;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.launcher.DownloaderActivity;
import jp.co.ixvonor.bale.launcher.DownloaderUi;
import jp.co.ixvonor.bale.launcher.Helper;

public final class DownloaderActivityEx extends DownloaderActivity implements IDownloaderClient {
	/**
	 * The only id onCreateDialog builds itself; every other id, including -1001 and the connection
	 * and storage ids, is passed to the superclass.
	 */
	private static final int DIALOG_ID_BAD_GOOGLE_ACCOUNT = 0;
	
	/**
	 * Download progress UI, created by a runnable that startDownload posts. It stays null when the
	 * files already exist, and taskCompleted uses that null to start the game without a button.
	 */
	private DownloaderUi ui_;
	/**
	 * Created with the activity, so it runs posted work on the thread that created the activity;
	 * the downloader callbacks and startDownload post every view and dialog change through it.
	 */
	private final Handler handler_ = new Handler();
	/**
	 * Null until onCreate sets it, and onCreate throws if parsing gives null, so the methods
	 * reached after onCreate treat it as non-null.
	 */
	private List<ExpansionFileXml> expansionFileXmls_;
	private IDownloaderService remoteService_;
	/**
	 * Set only in startDownload after the Google account check passes; while it is null, onStart
	 * and onStop skip connect and disconnect.
	 */
	private IStub downloaderClientStub_;
	
	/**
	 * Turns a downloader state into its constant name for log text only. States not listed here,
	 * such as STATE_PAUSED_NETWORK_UNAVAILABLE, give "unknown state".
	 */
	private static String downloaderState(int state) {
		String str;
		switch(state) {
		case IDownloaderClient.STATE_IDLE:
			str = "STATE_IDLE";
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
			str = "STATE_FETCHING_URL";
			break;
		case IDownloaderClient.STATE_CONNECTING:
			str = "STATE_CONNECTING";
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			str = "STATE_DOWNLOADING";
			break;
		case IDownloaderClient.STATE_COMPLETED:
			str = "STATE_COMPLETED";
			break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			str = "STATE_PAUSED_BY_REQUEST";
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			str = "STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION";
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			str = "STATE_PAUSED_NEED_CELLULAR_PERMISSION";
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			str = "STATE_PAUSED_ROAMING";
			break;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			str = "STATE_PAUSED_SDCARD_UNAVAILABLE";
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			str = "STATE_FAILED_UNLICENSED";
			break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			str = "STATE_FAILED_FETCHING_URL";
			break;
		case IDownloaderClient.STATE_FAILED_CANCELED:
			str = "STATE_FAILED_CANCELED";
			break;
		case IDownloaderClient.STATE_FAILED:
			str = "STATE_FAILED";
			break;
		default:
			str = "unknown state";
			break;
		}
		
		return str;
	}
	
	/**
	 * Static check usable without starting this activity. It returns false if the storage root is
	 * unavailable, if the list parses to null, or as soon as one listed file is missing, and true
	 * only when every listed file exists.
	 */
	static boolean hasAllResourceFiles(final Activity activity) {
		// 外部領域にファイルすべて存在するかチェック
		if(Helper.rootDir(activity) == null) {
			Log.print("failed to access external storage(necessary)");
			return false;
		}
		
		// 拡張ファイルを定義した XML の解析
		final List<ExpansionFileXml> expansionFileXmls = ExpansionFileXml.createFromXml(activity);
		if(expansionFileXmls == null) {
			Log.print("main expasion file not found");
			return false;
		}
		
		boolean hasAll = true;
		for(ExpansionFileXml xml : expansionFileXmls) {
			if(xml.exists(activity)) continue;
			
			hasAll = false;
			break;
		}
		if(hasAll) {
			if(BuildMode.CURRENT_MODE == BuildMode.DEBUG) {
				// Debug builds only: logs the texture note read from the first listed file.
				final String supportGlTexture = supports_gl_texture(activity, expansionFileXmls.get(0));
				if(!supportGlTexture.isEmpty()) {
					Log.print("OBB supports-gl-texture : "+ supportGlTexture);
				}
			}
			
			return true;
		}
		
		Log.print("expansion file not exists");
		return false;
	}
	
	static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, DownloaderActivityEx.class));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs before super so the locale is already fixed when the superclass handles the new
		// configuration.
		LocaleConfig.INSTANCE.fixLocale(this);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.print("onCreate");
		LocaleConfig.INSTANCE.fixLocale(this);
		
		super.onCreate(savedInstanceState);
		
		// Without storage it shows dialog -1001 through the superclass and returns before
		// expansionFileXmls_ is set, so startTask never runs and the stub stays null.
		if(!Helper.hasStorage(this)) {
			Log.print("failed to access external storage(necessary)");
			showDialog(-1001);
			return ;
		}
		
		expansionFileXmls_ = ExpansionFileXml.createFromXml(this);
		if(expansionFileXmls_ == null) {
			// A missing list is fatal here, while hasAllResourceFiles only returns false for the
			// same case.
			throw new RuntimeException("main expasion file not found");
		}
		
		// This is the first attempt; taskFailed calls startTask(true) to retry.
		startTask(false);
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		final TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		DefaultActivity.setDefaultFontSize(textView);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textView);
		builder.setCancelable(false);
		
		final Dialog dialog;
		switch(id) {
		case DIALOG_ID_BAD_GOOGLE_ACCOUNT:
			textView.setText(R.string.bad_google_account);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(id);
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(id);
					finish();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// IDownloaderClient
	
	@Override
	public void onDownloadProgress(final DownloadProgressInfo progress) {
		// Converts milliseconds to seconds and the byte counts to a fraction before posting. For
		// example, 30,000 ms with 250 of 1,000 bytes gives 30 s and 0.25, and the bar shows
		// MAX_PROGRESS * 0.25. A zero total gives NaN or infinity from the float division, not an
		// exception.
		final float remainingSec = (float)progress.mTimeRemaining / 1000f;
		final float progressRate = (float)progress.mOverallProgress / progress.mOverallTotal;
		handler_.post(new Runnable() {
			@Override
			public void run() {
				Log.print("download progress");
				ui_.remainingTime((int)remainingSec);
				ui_.firstProgress((int)(DownloaderUi.MAX_PROGRESS * progressRate));
			}
		});
	}
	
	@Override
	public void onDownloadStateChanged(int newState) {
		// paused is only logged. Of all the states, only COMPLETED and the failure group take any
		// action.
		boolean paused = false;
		switch(newState) {
		case IDownloaderClient.STATE_DOWNLOADING:
		case IDownloaderClient.STATE_FETCHING_URL:
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_IDLE:
			break;
		case IDownloaderClient.STATE_COMPLETED:
			Log.print("expansion files download finished");
			// taskCompleted posts its UI work to handler_, so it can be called directly from this
			// callback.
			taskCompleted();
			break;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			paused = true;
			break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			paused = true;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			paused = true;
			break;
		// Network loss is handled together with the failures, so it shows the connection dialog
		// instead of waiting for the network.
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
			Log.print("failed. state : "+ newState);
			paused = true;
			handler_.post(new Runnable() {
				@Override
				public void run() {
					// Any exception from showDialog is logged and not rethrown, so a failed dialog
					// cannot crash the posted runnable.
					try {
						// 通信エラーのダイアログ
						showDialog(DIALOG_ID_BAD_CONNECTION);
					} catch(Exception e) {
						Log.print(e);
					}
				}
			});
			break;
		default:
			paused = true; 
			break;
		}
		Log.print("state changed. state : "+ downloaderState(newState)+", paused : "+ paused);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.print("onResume");
		LocaleConfig.INSTANCE.fixLocale(this);
		
		super.onResume();
	}
	
	@Override
	public void onServiceConnected(Messenger messenger) {
		// Wraps the service messenger in a proxy and sends it this client's messenger so the
		// service can deliver progress and state callbacks. This relies on downloaderClientStub_
		// being set, as it is whenever onStart connected it.
		remoteService_ = DownloaderServiceMarshaller.CreateProxy(messenger);
		remoteService_.onClientUpdated(downloaderClientStub_.getMessenger());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onCreate runs startDownload before onStart, so a stub created there is connected on the
		// first start. These guards match onStop's so that connect and disconnect stay paired.
		if(!Helper.hasStorage(this)) return ;
		if(downloaderClientStub_ == null) return ;
		
		downloaderClientStub_.connect(this);
		Log.print("downloaderClientStub connect");
	}
	
	@Override
	protected void onStop() {
		// Same two conditions as onStart, so the activity only disconnects a stub it could have
		// connected.
		if(Helper.hasStorage(this) && downloaderClientStub_ != null) {
			downloaderClientStub_.disconnect(this);
			Log.print("downloaderClientStub disconnect");
		}
		
		super.onStop();
	}
	
	@Override
	protected long requiredSize() {
		// Total declared size of all listed files; startDownload subtracts the bytes already
		// downloaded to get the space still needed.
		return totalExpansionFileSize();
	}
	
	@Override
	protected void taskFailed() {
		// Retries by checking the files again, which either completes or calls startDownload once
		// more.
		Log.print("task failed. try again");
		startTask(true);
	}
	
	private void startDownload() {
		Log.print("start download");
		long diff = 0;
		// diff sums the bytes already on disk. For example, files of 300 MB and 200 MB with 120 MB
		// downloaded need 500 - 120 = 380 MB free.
		for(ExpansionFileXml xml : expansionFileXmls_) {
			diff += xml.currentDownloadSize(this);
		}
		if(Helper.freeSizeOfStorage(this) < requiredSize() - diff) {
			// 空き容量が無い
			handler_.post(new Runnable() {
				@Override
				public void run() {
					Log.print("delete expandion files");
					// When there is too little space, it deletes every listed file, including
					// partial downloads, and then shows the storage dialog.
					if(expansionFileXmls_ != null) {
						for(ExpansionFileXml xml : expansionFileXmls_) {
							final File file = new File(xml.path(DownloaderActivityEx.this));
							final boolean deleted = file.delete();
							if(!deleted) {
								Log.print("failed to delete file");
							}
						}
					}
					// 空き容量不足のダイアログ
					showDialog(DIALOG_ID_BAD_STORAGE_SIZE);
				}
			});
			return ;
		}
		
		Log.print("expansion files not exist. try to download");
		
		boolean googleAccountFound = false;
		{
			// The download needs any account of type com.google on the device; without one, the
			// bad-account dialog finishes the activity.
			final AccountManager accoutManager = AccountManager.get(this);
			final Account[] accounts = accoutManager.getAccounts();
			for(Account a : accounts) {
				if(!a.type.equals("com.google")) continue;
				
				googleAccountFound = true;
				break;
			}
		}
		if(!googleAccountFound) {
			handler_.post(new Runnable() {
				@Override
				public void run() {
					Log.print("Google Account not found");
					showDialog(DIALOG_ID_BAD_GOOGLE_ACCOUNT);
				}
			});
			return ;
		}
		Log.print("Google Account found successfully");
		
		// サービスに接続するための client stub
		downloaderClientStub_ = DownloaderClientMarshaller.CreateStub(this, DownloaderServiceEx.class);
		
		handler_.post(new Runnable() {
			@Override
			public void run() {
				Log.print("create DownloaderUi");
				// Because this is posted, ui_ is set only after startDownload returns; progress
				// runnables posted later run after it, in queue order.
				ui_ = new DownloaderUi(DownloaderActivityEx.this, DownloaderUi.Mode.DOWNLOAD_WITHOUT_INSTALL, false, null);
			}
		});
		
		// ダウンロード中にこの Activity を起動するための Intent
		final Intent intent = new Intent(this, DownloaderActivityEx.class);
		// The service uses this intent to reopen the activity. Copying the launch action and
		// categories keeps it matching the launch intent, and CLEAR_TOP removes activities stacked
		// above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		{
			final Intent i = getIntent();
			intent.setAction(i.getAction());
			if(i.getCategories() != null) {
				for(String c: i.getCategories()) {
					intent.addCategory(c);
				}
			}
		}
		// FLAG_UPDATE_CURRENT makes a matching pending intent that already exists take this
		// intent's extras.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Downloader Service を起動
		try {
			// This line is reached only when startTask found a missing file, so
			// NO_DOWNLOAD_REQUIRED contradicts that check. It is thrown as an
			// IllegalStateException, which the catch below does not handle.
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, DownloaderServiceEx.class);
			if(startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				throw new IllegalStateException("no download required");
			}
		} catch(PackageManager.NameNotFoundException e) {
			Log.print(e);
			handler_.post(new Runnable() {
				
				@Override
				public void run() {
					Log.print("show dialog(DIALOG_ID_BAD_CONNECTION)");
					showDialog(DIALOG_ID_BAD_CONNECTION);
				}
			});
		}
	}
	
	/**
	 * Completes at once when every listed file exists and otherwise starts the download; an empty
	 * list counts as all present.
	 */
	private void startTask(boolean restart) {
		boolean allExist = true;
		for(ExpansionFileXml xml : expansionFileXmls_) {
			if(xml.exists(this)) continue;
			
			allExist = false;
			break;
		}
		if(allExist) {
			Log.print("expansion files already exist");
			taskCompleted();
		} else {
			startDownload();
		}
	}
	
	/**
	 * Finds the offset of supports-gl-texture.txt by summing the sizes of the entries listed
	 * before it, treating the file as their data stored back to back. For example, entries of 100
	 * and 40 bytes followed by a 12-byte note give start 140 and size 12. It returns "" when the
	 * entry is absent or empty, or on any read error.
	 */
	private static String supports_gl_texture(final Context context, ExpansionFileXml xml) {
		long start = 0, size = 0;
		for(ExpansionFileXml.Entry entry : xml.entries()) {
			if(entry.name.equals("supports-gl-texture.txt")) {
				size = entry.size;
				break;
			} else {
				start += entry.size;
			}
		}
		
		if(size == 0) {
			Log.print("file not found : supports-gl-texture.txt, cannot confirm gl texture type");
			return "";
		} else {
			FileInputStream istream = null;
			ByteArrayOutputStream ostream = null;
			try {
				istream = new FileInputStream(new File(xml.path(context)));
				istream.skip(start);
				
				ostream = new ByteArrayOutputStream();
				final byte[] buf = new byte[1024];
				int readSize = 0, count;
				// Reads 1 KB chunks until more than size bytes have been collected or the stream
				// ends. If the stream ends short of size, the String constructor throws and the
				// catch returns "".
				for(;readSize <= size;) {
					count = istream.read(buf);
					if(count <= 0) break;
					
					ostream.write(buf, 0, count);
					readSize += count;
				}
				
				// Drops any bytes read past the entry and decodes the rest with the platform
				// default charset.
				return new String(ostream.toByteArray(), 0, (int)size);
			} catch(Exception e) {
				Log.print(e);
				Log.print("invalid file format : supports-gl-texture.txt, cannot confirm gl texture type");
				return "";
			} finally {
				// Each stream is closed separately, so a failure closing one does not skip the
				// other.
				if(istream != null) {
					try {
						istream.close();
					} catch(IOException e) {
						Log.print(e);
					}
				}
				if(ostream != null) {
					try {
						ostream.close();
					} catch(IOException e) {
						Log.print(e);
					}
				}
			}
		}
	}
	
	/**
	 * Debug builds log the texture note first. On the handler thread it then starts the game
	 * directly when no download UI exists, or shows the completed button that starts it.
	 */
	private void taskCompleted() {
		Log.print("task completed. can start game");
		
		if(BuildMode.CURRENT_MODE == BuildMode.DEBUG) {
			final String supportGlTexture = supports_gl_texture(this, expansionFileXmls_.get(0));
			if(!supportGlTexture.isEmpty()) {
				Log.print("OBB supports-gl-texture : "+ supportGlTexture);
			}
		}
		
		handler_.post(new Runnable() {
			@Override
			public void run() {
				if(ui_ == null) {
					Log.print("already discard");
					GameActivity.startActivity(DownloaderActivityEx.this, FactoryImpl.class);
					finish();
				} else {
					ui_.completed(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.print("start game");
							GameActivity.startActivity(DownloaderActivityEx.this, FactoryImpl.class);
							finish();
						}
					});
				}
			}
		});
	}
	
	private long totalExpansionFileSize() {
		long size = 0;
		// Adds the declared size of every listed file, whether or not it is already on disk.
		for(ExpansionFileXml x : expansionFileXmls_) {
			size += x.size();
		}
		return size;
	}
}
