/*
 * Abstract base activity that builds the error dialogs for a resource download and extraction
 * flow, and holds ResourcesInfo, a progress counter. onCreateDialog routes each dialog ID through
 * createDialogImpl and hands every result to setDefaultDialogParameter, and unknown IDs fall back
 * to the superclass. Subclasses supply requiredSize(), which the storage dialog displays, and
 * taskFailed(), which the retry and cancel paths call after removing their dialog. A cancelled
 * bad-connection dialog escalates to a close-application prompt, whose OK finishes the activity
 * and whose cancel calls taskFailed().
 */
package jp.co.ixvonor.bale.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.widget.TextView;

import jp.co.ixvonor.bale.DefaultActivity;

public abstract class DownloaderActivity extends DefaultActivity {

    /**
     * Dialog IDs passed to showDialog and removeDialog and dispatched in createDialogImpl; they
     * must stay distinct because both the switch and the managed dialog cache are keyed on them.
     */
    protected static final int DIALOG_ID_BAD_CONNECTION = 2;
    protected static final int DIALOG_ID_BAD_STORAGE_SIZE = 4;
    protected static final int DIALOG_ID_BROKEN_RESOURCES = 0;
    protected static final int DIALOG_ID_CLOSE_APPLICATION_WHEN_BAD_CONNECTION = 5;
    protected static final int DIALOG_ID_MAINTENANCE = 1;

    /**
     * Tracks extracted entry counts and bytes against fixed totals. Bytes are split into newly
     * extracted ones and ones already on disk, and both count toward progress. It has no
     * synchronization, so updates must come from one thread.
     */
    protected static final class ResourcesInfo {
        private long alreadyExtractSize_;
        private int extractCount_;
        private long extractSize_;
        private final int totalCount_;
        private final long totalSize_;

        public ResourcesInfo(final int totalResourcesCount, final long totalResourcesSize) {
            totalCount_ = totalResourcesCount;
            totalSize_ = totalResourcesSize;
        }

        public void addAlreadyExtractSize(long alreadyExtractSize) {
            alreadyExtractSize_ += alreadyExtractSize;
        }

        public void addExtractSize(long extractSize) {
            extractSize_ += extractSize;
        }

        /**
         * True while fewer entries have been counted than the total, e.g. 2 of 3 gives true and 3
         * of 3 gives false.
         */
        public boolean checkCount() {
            return extractCount_ < totalCount_;
        }

        public int extractCount() {
            return extractCount_;
        }

        public long extractSize() {
            return extractSize_;
        }

        public void incrementCount() {
            extractCount_ ++;
        }

        /**
         * The cast makes this float division. Total 200 with 50 extracted and 30 already present
         * gives 80 / 200 = 0.4. A total of 0 yields NaN or infinity rather than an exception.
         */
        public float progressRate() {
            return (float)totalExtractSize() / totalSize_;
        }

        /**
         * Clears only the counters; the totals fixed at construction stay.
         */
        public void reset() {
            extractCount_ = 0;
            alreadyExtractSize_ = 0;
            extractSize_ = 0;
        }

        /**
         * Goes negative if more bytes are counted than the total given at construction.
         */
        public long restSize() {
            return totalSize_ - totalExtractSize();
        }

        public int totalCount() {
            return totalCount_;
        }

        public long totalExtractSize() {
            return extractSize_ + alreadyExtractSize_;
        }

        public long totalSize() {
            return totalSize_;
        }
    }

    /**
     * Every dialog uses a horizontally centered TextView as its content, with the activity's
     * default font size.
     */
    private Dialog createDialogImpl(final int dialogId_) {
        final TextView view_ = new TextView(this);
        view_.setGravity(Gravity.CENTER_HORIZONTAL);
        setDefaultFontSize(view_);

        final AlertDialog.Builder builder_ = new AlertDialog.Builder(this);
        builder_.setView(view_);

        final Dialog result_;
        switch (dialogId_) {
        // OK closes the activity; Cancel or the back key removes the dialog and reports the task
        // as failed.
        case DIALOG_ID_CLOSE_APPLICATION_WHEN_BAD_CONNECTION:
            view_.setText(R.string.will_close_application);

            builder_.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            });

            builder_.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // removeDialog drops the managed dialog instance, so showing this ID again
                    // rebuilds it instead of reusing the old one.
                    removeDialog(dialogId_);
                    taskFailed();
                }
            });

            builder_.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    removeDialog(dialogId_);
                    taskFailed();
                }

            });

            result_ = builder_.create();
            break;
        case DIALOG_ID_BAD_STORAGE_SIZE:
            // requiredSize() is read once, when the dialog is built.
            final String requiredSizeString_ = Helper.toMByteString(requiredSize());
            view_.setText(getResources().getString(R.string.need_external_storage_size, requiredSizeString_));

            // Not cancelable, so the only way out is OK, which closes the activity.
            builder_.setCancelable(false);
            builder_.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog_, final int which_) {
                    finish();
                }
            });

            result_ = builder_.create();
            break;
        case DIALOG_ID_MAINTENANCE:
            view_.setText(getResources().getString(R.string.maintenance) + "\n" + getResources().getString(R.string.close_application));

            builder_.setCancelable(false);
            builder_.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog_, final int which_) {
                    finish();
                }
            });

            result_ = builder_.create();
            break;
        case DIALOG_ID_BAD_CONNECTION:
            view_.setText(R.string.bad_connection);

            // OK reports failure directly, but the back key (below) asks whether to close the
            // application instead.
            builder_.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    removeDialog(dialogId_);
                    taskFailed();
                }
            });

            builder_.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    removeDialog(dialogId_);
                    showDialog(DIALOG_ID_CLOSE_APPLICATION_WHEN_BAD_CONNECTION);
                }

            });

            result_ = builder_.create();
            break;
        case DIALOG_ID_BROKEN_RESOURCES:
            view_.setText(R.string.bad_compressed_file);

            builder_.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    removeDialog(dialogId_);
                    taskFailed();
                }
            });

            builder_.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    removeDialog(dialogId_);
                    taskFailed();
                }

            });

            result_ = builder_.create();
            break;
        default:
            // Unknown IDs get whatever the superclass builds, which still passes through
            // setDefaultDialogParameter in onCreateDialog.
            result_ = super.onCreateDialog(dialogId_);
            break;
        }

        return result_;
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId_) {
        return setDefaultDialogParameter(createDialogImpl(dialogId_));
    }

    /**
     * Byte count formatted with Helper.toMByteString into the storage dialog text.
     */
    protected abstract long requiredSize();

    /**
     * Called after the dialog is removed: on OK or cancel for bad connection and broken resources,
     * and on cancel of the close-application prompt.
     */
    protected abstract void taskFailed();
}
