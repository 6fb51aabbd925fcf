/*
 * Stand-in for the APK expansion downloader library (no registry serves it): what a client can
 * ask of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's service can also pause, resume and abort downloads.
 */
public interface IDownloaderService {
    /** From now on the service reports to this messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
