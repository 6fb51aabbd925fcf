/*
 * Stand-in for the APK expansion downloader library (no registry serves it): one progress report,
 * in bytes and milliseconds.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;

    /**
     * The library's constructor also takes the current speed.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
    }
}
