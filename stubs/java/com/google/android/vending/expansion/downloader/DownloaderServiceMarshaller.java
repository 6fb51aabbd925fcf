/*
 * Stand-in for the APK expansion downloader library (no registry serves it): the client's proxy
 * for the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    /** Message to the service: replyTo is the client's messenger. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 20;

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                // The library sends the messenger in a Bundle, not in replyTo.
                msg.replyTo = clientMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", e);
                }
            }
        };
    }
}
