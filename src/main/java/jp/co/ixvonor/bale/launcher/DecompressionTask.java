/*
 * Extracts every entry of a ZIP archive into an output directory on an AsyncTask worker, checking
 * each written entry's CRC32 against the one stored in the archive. For each entry,
 * skipIfFileExist decides whether an existing file of the same size can be kept; otherwise the
 * entry is streamed through a CheckedInputStream to disk. Progress goes out as pairs of (byte
 * count, flag): flag 1 for bytes just written, and 0 for the length of a kept file.
 * onProgressUpdate turns the flag into the listener's boolean. destruct() clears the listener and
 * sets the cancel flag, which the worker checks between entries and chunks and which also
 * suppresses the final callback.
 */
package jp.co.ixvonor.bale.launcher;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.ixvonor.bale.Log;

public final class DecompressionTask extends AsyncTask<String, Long, Boolean> {

	interface Listener {
		void decompressionSucceeded(DecompressionTask decompressionTask_);
		void decompressionFailed(DecompressionTask decompressionTask_);
		void decompressionProgressed(DecompressionTask decompressionTask_, long progress_, boolean skipTask_);
	}

    private volatile boolean cancelled_;
    private final String inputFilePath_;
    private Listener listener_;
    private final Object lock_ = new Object();
    private final String outputDirPath_;

    DecompressionTask(String inputFilePath_, String outputDirPath_, Listener listener) {
        this.inputFilePath_ = inputFilePath_;
        this.outputDirPath_ = outputDirPath_;
        listener_ =  listener;
    }
    /**
     * Canonicalizes both the directory and the target, so ".." segments and symbolic links are
     * resolved before comparing. The prefix ends with a separator so that a sibling such as
     * "/data/out2" does not pass for base "/data/out". For example, entry "../x" under "/data/out"
     * resolves to "/data/x", fails the check, and throws.
     */
    private static File outputFileFor(final String outputDirPath_, final String entryName_) throws IOException {
        final File outputFile_ = new File(outputDirPath_ + "/" + entryName_);
        final String basePath_ = new File(outputDirPath_ + "/").getCanonicalPath();
        final String prefix_ = basePath_.endsWith(File.separator) ? basePath_ : basePath_ + File.separator;
        if (!outputFile_.getCanonicalPath().startsWith(prefix_)) {
            throw new IOException("entry is outside of the output directory : " + entryName_);
        }

        return outputFile_;
    }

    /**
     * Returns the existing file's length when it already exists with exactly the entry's
     * uncompressed size, and 0 in every other case, including a rejected path. An existing
     * zero-length entry therefore also returns 0 and gets extracted again.
     */
    static long skipIfFileExist(String outputDirPath_, ZipEntry entry) {
        final File outputFile_;
        try {
            outputFile_ = outputFileFor(outputDirPath_, entry.getName());
        } catch (final IOException e) {
            Log.print(e);
            // A rejected path comes back as 0, so the caller tries to extract the entry;
            // outputFileFor then throws again, and the task fails.
            return 0;
        }
        if (outputFile_.exists()) {
            Log.print("output file exists");
            if (outputFile_.length() == entry.getSize()) {
                Log.print("size check successfully!!");
                Log.print("skip decompress : " + entry.getName());

                return outputFile_.length();
            }
        }

        return 0;
    }

    /**
     * Maps each entry name to its uncompressed size as reported by ZipEntry.getSize, which is -1
     * when unknown. Returns null when the file is missing or reading the archive throws.
     */
    public static Map<String, Long> entryInfoMap(String path_) {
        final File file_ = new File(path_);
        if(!file_.exists()) {
            Log.print("file not found");
            return null;
        }

        final Map<String, Long> map_ = new HashMap<String, Long>();
        try {
            final ZipFile zipFile_ = new ZipFile(new File(path_));
            final Enumeration<? extends ZipEntry> entries_ = zipFile_.entries();
            while (entries_.hasMoreElements()) {
                final ZipEntry e_ = entries_.nextElement();
                map_.put(e_.getName(), e_.getSize());
            }
            zipFile_.close();
        } catch (final Exception e) {
            Log.print(e);
            return null;
        }

        return map_;
    }

    /**
     * The result keeps the leading slash, e.g. "/a/b.zip" gives "/b.zip"; it is only used for the
     * log line below.
     */
    private static String nameFromPath(final String path_) {
        final int lastSlashPosition_ = path_.lastIndexOf("/");
        if (lastSlashPosition_ == -1) {
            return path_;
        }

        return path_.substring(lastSlashPosition_);
    }


    void destruct() {
        synchronized(lock_) {
            listener_ = null;
            cancelled_ = true;
        }
    }

    @Override
    protected Boolean doInBackground(String... params_) {
    	Log.print("try to decompress file : " + nameFromPath(inputFilePath_));
        boolean result_ = false;

        CheckedInputStream in = null;
        OutputStream out = null;
        ZipFile zipFile_ = null;
        try {
            zipFile_ = new ZipFile(new File(inputFilePath_));
            final byte[] buffer_ = new byte[Helper.PRETTY_BUFFER_SIZE];
            final Enumeration<? extends ZipEntry> entries_ = zipFile_.entries();
            while (entries_.hasMoreElements()) {
                final ZipEntry entry_ = entries_.nextElement();
                // Any directory entry aborts the whole archive; the exception is caught below and
                // turned into false.
                if (entry_.isDirectory()) {
                    throw new UnsupportedOperationException("directory is unsupported");
                }

                // ZipEntry reports -1 when no CRC is known, so the entry could not be verified
                // after extraction.
                if (entry_.getCrc() == -1) {
                	Log.print("unknown CRC");
                	return false;
                }

                final long skipSize_ = skipIfFileExist(outputDirPath_, entry_);
                // Checked after the existence check, so a cancel between entries stops the task
                // before any new file is opened.
                if (cancelled_) {
                	return false;
                }

                // a skip size of 0 means the entry still has to be extracted
                final boolean skipped_ = skipSize_ == 0;
                if (skipped_) {
                    in = new CheckedInputStream(zipFile_.getInputStream(entry_), new CRC32());
                    out = new FileOutputStream(outputFileFor(outputDirPath_, entry_.getName()));

                    while (true) {
                        // Returning here leaves the current streams and the archive to the finally
                        // block. The partly written file stays on disk, but its shorter length
                        // makes skipIfFileExist extract it again next time.
                        if (cancelled_) {
                        	Log.print("task cancelled");
                            return false;
                        }

                        final int read_ = in.read(buffer_);
                        if(read_ < 0) {
                            break;
                        }

                        out.write(buffer_, 0, read_);
                        publishProgress((long)read_, 1L);
                    }

                    out.flush();
                    // Both streams are closed before the checksum comparison, so on a mismatch the
                    // written file is already complete on disk when the task fails.
                    in.close();
                    out.close();
                    if (in.getChecksum().getValue() != entry_.getCrc()) {
                    	Log.print("CRC does not match for entry : " + entry_.getName() + ", in file : " + zipFile_.getName());
                        return false;
                    }
                } else {
                    // A kept file is reported as one progress step covering its whole length, with
                    // flag 0.
                    publishProgress(skipSize_, 0L);
                }
            }

            result_ = true;
        } catch (final Exception e) {
        	Log.print(e);
        	return false;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            	Log.print(e);
            }

            try {
                if(out != null) {
                    out.close();
                }
            } catch (final IOException e) {
            	Log.print(e);
            }

            try {
                if(zipFile_ != null) {
                    zipFile_.close();
                }
            } catch (final IOException e) {
            	Log.print(e);
            }
        }

        return result_;
    }

    String inputFilePath() {
        return inputFilePath_;
    }

    @Override
    protected void onPostExecute(Boolean result_) {
        // Once cancelled, neither the success nor the failure callback is given.
        if (cancelled_) {
        	Log.print("task is cancelled");
            return;
        }

        synchronized(lock_) {
            if (listener_ == null) {
                return;
            }

            if (result_.booleanValue()) {
                listener_.decompressionSucceeded(this);
            } else {
                listener_.decompressionFailed(this);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        synchronized(lock_) {
            if (listener_ == null) {
                return;
            }

            // values[0] is the byte count; values[1] is 1 for bytes written and 0 for a kept file,
            // which becomes the listener's boolean.
            listener_.decompressionProgressed(this, values[0], values[1] != 0);
        }
    }

    String outputDirPath() {
        return outputDirPath_;
    }
}
