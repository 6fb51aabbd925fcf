/*
 * Stand-in for the APK expansion downloader library (no registry serves it): the download
 * service. It asks Google Play's licence server which files to fetch; that server's stand-in
 * refuses, so the service reports STATE_FAILED_UNLICENSED and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private int state_ = IDownloaderClient.STATE_IDLE;
    private Messenger client_;

    private final Messenger messenger_ = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                client_ = msg.replyTo;
                reportState();
            } else {
                super.handleMessage(msg);
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /**
     * Nothing in this stub calls this method, whereas the library's service uses the named
     * receiver to schedule alarms that retry a download.
     */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger_.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LicenceServer.allows(getPackageName(), getPublicKey(), getSALT())) {
            state_ = IDownloaderClient.STATE_FAILED_UNLICENSED;
            reportState();
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void reportState() {
        if (client_ == null) {
            return;
        }
        try {
            client_.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state_, 0));
        } catch (RemoteException e) {
            Log.w("DownloaderService", e);
        }
    }
}
