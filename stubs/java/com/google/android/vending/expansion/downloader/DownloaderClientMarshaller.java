/*
 * Stand-in for the APK expansion downloader library (no registry serves it): starts the download
 * service, and makes the client's end of the connection to it.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Messages from the service to the client: arg1 is the state; obj the DownloadProgressInfo. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    /** Extra holding the PendingIntent that brings the downloading activity back. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /** Starts the service, which then asks the licence server what to fetch. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        // This stub always starts the service and returns DOWNLOAD_REQUIRED. The library first
        // checks what is already downloaded and can return NO_DOWNLOAD_REQUIRED without starting
        // it.
        return DOWNLOAD_REQUIRED;
    }

    /** The same, from an intent that carries the PendingIntent (an alarm's). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static final class Stub implements IStub {
        private final IDownloaderClient client_;
        private final Class<?> serviceClass_;

        /** Delivers the service's reports to the client on the main thread. */
        private final Messenger messenger_ = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ONDOWNLOADSTATE_CHANGED:
                    client_.onDownloadStateChanged(msg.arg1);
                    break;
                case MSG_ONDOWNLOADPROGRESS:
                    client_.onDownloadProgress((DownloadProgressInfo) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        });

        private final ServiceConnection connection_ = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                client_.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            client_ = client;
            serviceClass_ = serviceClass;
        }

        @Override
        public Messenger getMessenger() {
            return messenger_;
        }

        @Override
        public void connect(Context context) {
            context.bindService(new Intent(context, serviceClass_), connection_, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void disconnect(Context context) {
            // This unbinds with no check that connect bound first. The library skips the unbind
            // when it is not bound.
            context.unbindService(connection_);
        }
    }
}
