/*
 * Reads the expansionFiles.xml asset into one object per expansion file, holding its version,
 * size, CRC and the list of entries packed in it. createFromXml parses the asset with DOM and
 * checks the root's count attribute. It then builds a required main description and an optional
 * patch description through createExpansionFile, which reads each entry child through entries. Any
 * failure is logged and reported as null. The resulting objects map their flag and version to a
 * file name and storage path through the downloader Helpers, and the existence, size and delete
 * checks build on that path.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.ixvonor.bale.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class ExpansionFileXml {
	private static final String expansionFilesXmlName_ = "expansionFiles.xml";

	private final boolean isMain_;
	private final int version_;
	private final long size_;
	private final long crc_;
	private final List<Entry> entries_;
	/**
	 * Sum of all entry sizes, computed once in the constructor; entries of 100 and 250 bytes give
	 * 350.
	 */
	private final long extractSize_;

	// コンストラクタ
	private ExpansionFileXml(
			boolean isMain,
			int version,
			long size,
			long crc,
			List<Entry> entries
	) {
		isMain_ = isMain;
		version_ = version;
		size_ = size;
		crc_ = crc;
		entries_ = entries;

		long extractSize = 0;
		for(Entry entry : entries) {
			extractSize += entry.size;
		}
		extractSize_ = extractSize;
	}

	// expansion をXMLから作成する
	private static ExpansionFileXml createExpansionFile(Element root, boolean isMain)
	{
		// Looks for a main element when isMain is true and a patch element otherwise; only the
		// first matching child of the root is used, since the loop returns on it.
		final String nodeName = isMain ? "main" : "patch";

		for(Node node = root.getFirstChild(); null != node; node = node.getNextSibling()) {
			if(Node.ELEMENT_NODE != node.getNodeType()) {
				continue;
			} else if(node.getNodeName().equals(nodeName) == false) {
				continue;
			}

			// バージョン
			final NamedNodeMap namedNodeMap = node.getAttributes();
			Node target = namedNodeMap.getNamedItem("version");
			if(null == target) {
				Log.print("version attrib not found");
				return null;
			}
			String value = target.getNodeValue();
			// A non-numeric value throws here; createFromXml catches it and returns null.
			int version = Integer.valueOf(value);
			if(0 == version) {
				Log.print("version is 0");
				return null;
			}

			// サイズ
			target = namedNodeMap.getNamedItem("size");
			if(null == target) {
				Log.print("size attrib not found : " + value);
				return null;
			}
			long size = Long.valueOf(target.getNodeValue());
			if(0L == size) {
				Log.print("size is 0 : " + value);
				return null;
			}

			// CRC
			target = namedNodeMap.getNamedItem("crc");
			if(null == target) {
				Log.print("crc attrib not found : " + value);
				return null;
			}
			long crc = Long.valueOf(target.getNodeValue());
			// A CRC of -1 is refused, while any other value, including 0, is accepted.
			if(-1L == crc) {
				Log.print("invalid crc(-1) : " + value);
				return null;
			}
			Log.print("version : " + value + ", size : " + String.valueOf(size) + ", crc : " + String.valueOf(crc));

			// エントリ
			List<Entry> entries = entries(node);
			if(entries.isEmpty()) {
				Log.print("entries is empty");
				return null;
			}

			return new ExpansionFileXml(isMain, version, size, crc, entries);
		}
		return null;
	}

	// バージョンのエントリ一覧を取得
	private static List<Entry> entries(Node root) {
		List<Entry> list = new ArrayList<Entry>();

		// Reads every entry child in document order, skipping other elements and text nodes; a
		// missing name, size or crc, or a zero size, aborts the whole list.
		for(Node node = root.getFirstChild(); null != node; node = node.getNextSibling()) {
			// エントリ要素ではないか？
			if(Node.ELEMENT_NODE != node.getNodeType()) {
				continue;
			} else if(node.getNodeName().equals("entry") == false) {
				continue;
			}

			final NamedNodeMap namedNodeMap = node.getAttributes();

			// ファイル名
			Node target = namedNodeMap.getNamedItem("name");
			if(null == target) {
				Log.print("name attrib not found");
				return null;
			}
			String entryName = target.getNodeValue();

			// ファイルサイズ
			target = namedNodeMap.getNamedItem("size");
			if(null == target) {
				Log.print("size attrib not found : " + entryName);
				return null;
			}
			String value = target.getNodeValue();
			long entrySize = Long.valueOf(value);
			if(0L == entrySize) {
				Log.print("size is 0 : " + entryName);
				return null;
			}

			// CRC
			target = namedNodeMap.getNamedItem("crc");
			if(null == target) {
				Log.print("crc attrib not found : " + entryName);
				return null;
			}
			value = target.getNodeValue();
			long entryCrc = Long.valueOf(value);

			list.add(new Entry(entryName, entrySize, entryCrc));
		}

		return list;
	}

	// create from expansionFiles.xml
	static List<ExpansionFileXml> createFromXml(Activity activity) {
		// XML ファイル
		InputStream is = null;
		try {
			final Resources resources = activity.getResources();
			final AssetManager assetManager = resources.getAssets();
			is = assetManager.open(expansionFilesXmlName_);
			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			final Document document = documentBuilder.parse(is);
			final Element root = document.getDocumentElement();

			// エクスパンションファイル数
			final String count = root.getAttribute("count");
			if(count.isEmpty()) {
				Log.print("count not found");
				return null;
			} else if(0 == Integer.valueOf(count)) {
				Log.print("count is 0");
				return null;
			}
			Log.print("expansion file count : " + count);

			// メイン
			final ExpansionFileXml main = createExpansionFile(root, true);
			if(null == main) {
				Log.print("main expasion file not found");
				return null;
			}
			List<ExpansionFileXml> list = new ArrayList<ExpansionFileXml>();
			list.add(main);

			// パッチ
			final ExpansionFileXml patch = createExpansionFile(root, false);
			if(null != patch) {
				list.add(patch);
			}
			return list;
		} catch (Exception e) {
			Log.print("failed to create ExpantionFile");
			return null;
		} finally {
			if(null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Log.print(e);
				}
			}
		}
	}

	static final class Entry {
		final String name;
		final long size;
		final long crc;

		Entry(String name, long size, long crc) {
			this.name = name;
			this.size = size;
			this.crc = crc;
		}
	}

	// get CRC
	long crc() {
		return crc_;
	}

	// 現在のダウンロードサイズを取得
	long currentDownloadSize(Context context) {
		// Size of the partial download, taken from the .tmp file beside the target path; 0 when no
		// such file exists.
		File file = new File(path(context) + ".tmp");
		return file.exists() ? file.length() : 0;
	}

	// delete file
	// return true: success, false: failed
	boolean delete(Context context) {
		File file = new File(path(context));
		return file.delete();
	}

	// ファイル情報を取得
	List<Entry> entries() {
		return entries_;
	}

	// file exists (in not CRC)
	boolean exists(Context context) {
		// Checks name and size only; passing false leaves a file of the wrong size in place
		// instead of deleting it.
		return Helpers.doesFileExist(
				context,
				name(context),
				size_,
				false
		);
	}

	// 展開サイズを取得
	long extractSize() {
		return extractSize_;
	}

	boolean isMain() {
		return isMain_;
	}

	// ファイル名を取得
	String name(Context context) {
		// Name built by the downloader library from the main/patch flag and version.
		return Helpers.getExpansionAPKFileName(
				context,
				isMain_,
				version_
		);
	}

	String path(Context context) {
		// Full save path for name() in the location chosen by the downloader library.
		return Helpers.generateSaveFileName(
				context,
				name(context)
		);
	}

	// get size
	long size() {
		return size_;
	}

	// get version
	int version() {
		return version_;
	}
}
