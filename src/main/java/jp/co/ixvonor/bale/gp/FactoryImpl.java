/*
 * Creates the platform implementations behind the Factory interface for the Google Play build.
 * initialize must succeed first, because each create method passes the stored activity, and for
 * the store the request code, to its constructor; an exception there is logged and returns null.
 * mergeFileConfig reads expansionFiles.xml and turns the main file's entries into a back-to-back
 * layout inside that file.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.ixvonor.bale.Authentication;
import jp.co.ixvonor.bale.CampaignIssue;
import jp.co.ixvonor.bale.Crypto;
import jp.co.ixvonor.bale.Factory;
import jp.co.ixvonor.bale.FileFactory;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.MergeFileConfig;
import jp.co.ixvonor.bale.Store;

/**
 * インターフェースのファクトリー
 */
public class FactoryImpl implements Factory {

	private Activity activity_;
	private int storeRequestCode_;

	// インターフェースを生成
	@Override
	public Authentication	createAuthentication()	{
		try {
			return new AuthenticationImpl(activity_);
		} catch(Exception e) {
			Log.print(e);
			return null;
		}
	}

	@Override
	public CampaignIssue	createCampaignIssue() {
		try {
			return new CampaignIssueImpl(activity_);
		} catch(Exception e) {
			Log.print(e);
			return null;
		}
	}

	@Override
	public Crypto createCrypto() {
		try {
			return new CryptoImpl(activity_);
		} catch(Exception e) {
			Log.print(e);
			return null;
		}
	}

	@Override
	public FileFactory createFileFactory() {
		return null;
	}

	@Override
	public Store	createStore() {
		try {
			return new StoreImpl(
					activity_,
					storeRequestCode_
			);
		} catch(Exception e) {
			Log.print(e);
			return null;
		}
	}

	// 初期化する
	@Override
	public boolean initialize(Activity activity, int storeRequestCode) {
		// A null activity is refused and leaves the earlier state unchanged.
		if(null == activity) {
			Log.print("activity is null");
			return false;
		}
		activity_ = activity;
		storeRequestCode_ = storeRequestCode;
		return true;
	}

	/**
	 * 現在のロケール情報を取得します
	 */
	@Override
	public Locale locale() {
		return Locale.getDefault();
	}

	/**
	 * load MergeFileConfig from expansionFiles.xml
	 */
	@Override
	public MergeFileConfig mergeFileConfig() {
		// expansion file : from expansionFiles.xml
		final List<ExpansionFileXml> expansionFiles = ExpansionFileXml.createFromXml(activity_);
		// Missing or unparsable XML is fatal here, unlike the create methods, which return null.
		if(null == expansionFiles || expansionFiles.isEmpty()) {
			throw new RuntimeException("failed to create ExpansionFilesXml");
		}
		// only main
		final ExpansionFileXml mainFile = expansionFiles.get(0);

		// entries
		final List<MergeFileConfig.Entry> entries = new ArrayList<MergeFileConfig.Entry>();
		// Each entry starts where the previous one ended; sizes 100 and 250 give offsets 0 and
		// 100.
		long offset = 0;
		for(ExpansionFileXml.Entry entry : mainFile.entries()) {
			entries.add(new MergeFileConfig.Entry(
					entry.name,
					offset,
					entry.size
					));
			offset += entry.size;
		}

		// The offsets refer to positions inside the main expansion file at its save path.
		return new MergeFileConfig(mainFile.path(activity_), entries);
	}
}
