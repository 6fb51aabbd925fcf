package jp.co.ixvonor.bale.gp;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.ixvonor.bale.FileInterface;
import jp.co.ixvonor.bale.Log;
import jp.co.ixvonor.bale.launcher.Helper;

public class ObbFile implements FileInterface {
	// ファイルバッファ
	private final byte[] buffer_ = new byte[Helper.PRETTY_BUFFER_SIZE];
	// Map ファイル
	private final ZipResourceFile expansionFile_;
	// 入力ストリーム
	private InputStream in_;
	// ファイル名
	private final String fileName_;

	// コンストラクタ
	ObbFile(ZipResourceFile expansionFile, String fileName)
	{
		if(null == expansionFile) {
			throw new IllegalArgumentException("expansionFile is NULL");
		}
		expansionFile_ = expansionFile;
		fileName_ = fileName;
	}

	// ストリームを開く
	private void open() {
		// Any stream that is already open is closed first, so reopening always starts at position
		// 0.
		close();
		try {
			in_ = expansionFile_.getInputStream(fileName_);
		} catch (IOException e) {
			Log.print(e);
			throw new RuntimeException("failed to open : " + fileName_);
		}
	}

	// ストリームを閉じる
	@Override
	public void close() {
		// in_ is not reset to null after closing. read() therefore reuses it unless open() is
		// called again.
		if(null != in_) {
			try {
				in_.close();
			} catch (IOException e) {
				Log.print(e);
			}
		}
	}

	// read data
	@Override
	public byte[] read(long length) {
		if(null == in_) {
			open();
		}

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// Reading stops at EOF, so the returned array can be shorter than length. Each read asks
			// for no more than what is left of length, so it never goes past length.
			for(long written = 0; written < length; ) {
				int readSize = in_.read(buffer_, 0, (int)Math.min(buffer_.length, length - written));
				// read() returns -1 at EOF. A return of 0 is also treated as the end.
				if(0 >= readSize) {
					break;
				}
				out.write(buffer_, 0, readSize);
				written += readSize;
			}
			return out.toByteArray();
		} catch (Exception e) {
			Log.print(e);
			return null;
		} finally {
			if(null != out) {
				try {
					out.close();
				} catch (IOException e) {
					Log.print(e);
				}
			}
		}
	}

	// seek
	@Override
	public long seek(long offset) {
		// Seeking always reopens the stream and skips forward from the start, because a stream of
		// a zip entry cannot move backwards.
		open();

		try {
			// A skip may move fewer bytes than asked; it is repeated while it still moves.
			long skipSize = 0;
			long skipped;
			do {
				if(skipSize == offset) {
					Log.print("skip bytes : " + skipSize);
					return skipSize;
				}
				skipped = in_.skip(offset - skipSize);
				skipSize += skipped;
			} while(0 < skipped);
			throw new RuntimeException("invalid skip : " + fileName_);
		} catch (IOException e) {
			Log.print(e);
			throw new RuntimeException("failed to skip : " + fileName_);
		}
	}

	// get size
	@Override
	public long size() {
		// ファイルエントリ一覧を取得
		final ZipResourceFile.ZipEntryRO[] entries = expansionFile_.getAllEntries();

		// ファイルサイズを取得
		for(ZipResourceFile.ZipEntryRO entry : entries) {
			if(entry.mFileName.equals(fileName_) == false) {
				continue;
			}
			return entry.mUncompressedLength;
		}
		Log.print("entry not found !! : " + fileName_);
		// -1 means no entry in the archive has this name.
		return -1L;
	}
}
