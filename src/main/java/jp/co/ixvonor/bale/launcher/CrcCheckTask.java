/*
 * Computes the CRC32 of a file on an AsyncTask worker thread and compares it with an expected
 * value, reporting the outcome through a Listener. doInBackground streams the file through a
 * CheckedInputStream and publishes each chunk's byte count. onProgressUpdate adds each count to a
 * running total, readable through totalSize(), and forwards the count to the listener.
 * onPostExecute reports success or failure. destruct() detaches the listener and raises a flag
 * that the read loop checks before every chunk, so it stops both the reading and the callbacks.
 * The lock guards the listener and the total between destruct's caller and the UI thread.
 */
package jp.co.ixvonor.bale.launcher;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import jp.co.ixvonor.bale.Log;

public final class CrcCheckTask extends AsyncTask<String, Long, Boolean> {

    public static interface Listener {
        public void crcCheckSucceeded(CrcCheckTask checkTask_);
        public void crcCheckFailed(CrcCheckTask checkTask_);
        public void crcCheckProgressed(CrcCheckTask checkTask_, long progress);
    }

    private final long crc_;
    private final String filePath_;
    private final Object lock_ = new Object();

    /**
     * Volatile so the worker thread sees a destruct() made on another thread without taking the
     * lock.
     */
    private volatile boolean cancelled_;
    private Listener listener_;
    private long totalSize_;

    public CrcCheckTask(final Listener listener, final String filePath, final long crc) {
        listener_ = listener;
        filePath_ = filePath;
        crc_ = crc;
    }

    public void destruct() {
        synchronized(lock_) {
            listener_ = null;
        }

        cancelled_ = true;
    }


    @Override
    protected Boolean doInBackground(final String... params_) {
        boolean result_ = false;
        final File file_ = new File(filePath_);
        if (!file_.exists()) {
            Log.print("file not found : " + filePath_ );
            return false;
        }

        CheckedInputStream cis = null;
        try {
            cis = new CheckedInputStream(new FileInputStream(file_), new CRC32());
            final byte[] buffer_ = new byte[Helper.PRETTY_BUFFER_SIZE];
            while (true) {
                // Checked before every read, so a cancel takes effect within one buffer's worth of
                // reading.
                if (cancelled_) {
                    Log.print("task cancelled(checkCrc)");
                    return false;
                }

                final int read_ = cis.read(buffer_);
                if (read_ < 0) {
                    break;
                }

                // Each update carries only this chunk's size, not a cumulative count;
                // onProgressUpdate does the summing.
                publishProgress((long)read_);
            }

            // The checksum is complete here because the loop only exits once read reports end of
            // stream.
            if (cis.getChecksum().getValue() != crc_) {
                return false;
            }

            result_ = true;
        } catch (final Exception e) {
            Log.print(e);
            return false;
        } finally {
            try {
                if (cis != null) {
                    cis.close();
                }
            } catch (final IOException e) {
                Log.print(e);
            }
        }

        return result_;
    }

    public String inputFilePath() {
        return filePath_;
    }

    @Override
    protected void onPostExecute(final Boolean result_) {
        // A cancelled task gives neither callback, even though the listener reference may still be
        // set.
        if (cancelled_) {
            Log.print("task is cancelled");
            return;
        }

        synchronized(lock_) {
            if (listener_ == null) {
                return;
            }

            if (result_.booleanValue()) {
                listener_.crcCheckSucceeded(this);
            } else {
                listener_.crcCheckFailed(this);
            }
        }
    }

    @Override
    protected void onProgressUpdate(final Long... values) {
        synchronized(lock_) {
            // The total is updated before the listener check, so totalSize() keeps counting even
            // after destruct() has detached the listener.
            totalSize_ += values[0];
            if (listener_ == null) {
                return;
            }

            listener_.crcCheckProgressed(this, values[0]);
        }
    }


    public long totalSize() {
        synchronized (lock_) {
            return totalSize_;
        }
    }

}
