/*
 * Queues archive paths and runs one DecompressionTask at a time into a shared output directory,
 * relaying results to its own Listener by input path. add() posts to the Handler's thread, where
 * the path is appended; a task starts only when that path is the sole queued one and none is
 * running. Each success removes the finished path and starts the new head of the queue, while a
 * failure removes the path without starting another. pause() stops the running task and remembers
 * its path, resume() restarts that path, and destruct() detaches the listener, stops the task and
 * empties the queue.
 */
package jp.co.ixvonor.bale.launcher;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvonor.bale.Log;

public final class DecompressionTaskPool implements DecompressionTask.Listener {

    public interface Listener {
        void decompressionSucceeded(String inputFilePath_);
        void decompressionFailed(String inputFilePath_);
        void decompressionProgressed(long progress_, boolean skipTask_);
    }

    private DecompressionTask currentTask_;
    private final Handler handler_;
    private String interruptedTaskInputFilePath_;
    private final Object lock_ = new Object();
    private Listener listener_;

    private final String outputDirPath_;
    private final List<String> pool_ = new ArrayList<String>();

    public DecompressionTaskPool(final Handler handler, final Listener listener, final String outputDirPath) {
        handler_ = handler;
        listener_ = listener;
        outputDirPath_ = outputDirPath;
    }

    public void add(final String inputFilePath) {
        synchronized (lock_) {
            // The duplicate check sees only paths already appended by earlier posted runnables,
            // because the append itself happens later on the Handler's thread.
            for (final String s_ : pool_) {
                if (s_.equals(inputFilePath)) {
                    return;
                }
            }
        }

        handler_.post(new Runnable() {

            @Override
            public void run() {
                synchronized (lock_) {
                    pool_.add(inputFilePath);
                    // Starts only when the queue has just gone from empty to one path. For
                    // example, add(A) gives [A] and starts A; add(B) gives [A, B] and returns; A's
                    // success removes A, leaving [B], and starts B.
                    if (pool_.size() != 1 || currentTask_ != null) {
                        return;
                    }

                    currentTask_ = new DecompressionTask(pool_.get(0), outputDirPath_, DecompressionTaskPool.this);
                    currentTask_.execute(new String[0]);
                }
            }
        });
    }

    @Override
    public void decompressionFailed(final DecompressionTask decompressionTask_) {
        synchronized (lock_) {
            // Drops results from a task that pause() or destruct() has already replaced, so they
            // cannot clear the current task.
            if (decompressionTask_ != currentTask_) {
                Log.print("task missmatch to current task");
                return;
            }
            // The queue is not advanced after a failure, so the remaining paths wait, and a later
            // add() leaves more than one queued path and does not start them either.
            currentTask_ = null;

            // The running task's path is always the queue head, so this removes the first matching
            // entry in the list.
            if (!pool_.remove(decompressionTask_.inputFilePath())) {
                Log.print("task missmatch in pool");
                return;
            }

            if (listener_ == null) {
                return;
            }
            listener_.decompressionFailed(decompressionTask_.inputFilePath());
        }
    }

    @Override
    public void decompressionProgressed(final DecompressionTask decompressionTask_, final long progress_, final boolean skipTask_) {
        synchronized (lock_) {
            if (listener_ == null) {
                return;
            }
            listener_.decompressionProgressed(progress_, skipTask_);
        }
    }

    @Override
    public void decompressionSucceeded(final DecompressionTask decompressionTask_) {
        synchronized (lock_) {
            if (decompressionTask_ != currentTask_) {
                Log.print("task missmatch to current task");
                return;
            }
            currentTask_ = null;

            if (!pool_.remove(decompressionTask_.inputFilePath())) {
                Log.print("task missmatch in pool");
                return;
            }

            if (listener_ != null) {
                listener_.decompressionSucceeded(decompressionTask_.inputFilePath());
            }

            if (!pool_.isEmpty()) {
                currentTask_ = new DecompressionTask(pool_.get(0), outputDirPath_, this);
                currentTask_.execute(new String[0]);
            }
        }
    }

    public void destruct() {
        synchronized (lock_) {
            listener_ = null;

            if (currentTask_ != null) {
                currentTask_.destruct();
                currentTask_ = null;
            }

            pool_.clear();
        }
    }

    public String outputDirPath() {
        return outputDirPath_;
    }

    public void pause() {
        Log.print("pause");
        synchronized (lock_) {
            if (currentTask_ != null) {
                Log.print("current task not null");
                // The path stays in the queue, so the task created by resume() still finds it
                // there when it reports its result.
                interruptedTaskInputFilePath_ = currentTask_.inputFilePath();
                currentTask_.destruct();
                currentTask_ = null;
            }
        }
        Log.print("pause finished");
    }

    public void resume() {
        Log.print("resume");
        synchronized (lock_) {
            if (interruptedTaskInputFilePath_ != null) {
                Log.print("current task not null");
                // The new task starts the archive over; files already written at full size are
                // kept by the task's own size check rather than extracted again.
                currentTask_ = new DecompressionTask(interruptedTaskInputFilePath_, outputDirPath_, this);
                interruptedTaskInputFilePath_ = null;
                currentTask_.execute(new String[0]);
            }
        }
        Log.print("resume finished");
    }

}
