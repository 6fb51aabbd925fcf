/*
 * Opens the main expansion file named in expansionFiles.xml as a zip once, and hands every ObbFile
 * it creates that same ZipResourceFile. Bad XML or an unreadable zip makes construction throw.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;
import java.util.List;

import jp.co.ixvonor.bale.FileFactory;
import jp.co.ixvonor.bale.FileInterface;
import jp.co.ixvonor.bale.Log;

public class ObbFileFactory implements FileFactory {
	// エクスパンションファイル
	private final ZipResourceFile expansionFile_;
	
	// コンストラクタ
	ObbFileFactory(Activity activity) {
		final List<ExpansionFileXml> expansionFiles = ExpansionFileXml.createFromXml(activity);	
		if(null == expansionFiles || expansionFiles.isEmpty()) {
			throw new RuntimeException("faile to create ExpansionFile");
		}
		
		// 展開済みの ExpansionFile を作成
		try {
			// Index 0 is always the main file, because createFromXml adds it first.
			expansionFile_ = new ZipResourceFile(
					expansionFiles.get(0).path(activity)
			);
		} catch(IOException e) {
			Log.print(e);
			throw new RuntimeException("faile to create ExpansionFile");
		}
	}

	// ObbFile を生成する
	@Override
	public FileInterface createFile(String name) {
		return new ObbFile(expansionFile_, name);
	}

}
