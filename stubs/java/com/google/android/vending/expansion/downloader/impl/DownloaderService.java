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

/**
 * Stand-in for the Play expansion downloader library's download service. Started, it asks the
 * licence server which files to fetch; this replacement's licence server always refuses, so the
 * state becomes {@link IDownloaderClient#STATE_FAILED_UNLICENSED} and nothing is downloaded.
 * Clients bind, send their messenger (onClientUpdated) and get the current state, then each change.
 */
public abstract class DownloaderService extends Service {
    private int state; // 0: no state yet
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                client = msg.replyTo;
                report();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!licensed(getPackageName(), getPublicKey(), getSALT())) {
            state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        }
        report();
        return START_NOT_STICKY;
    }

    /** The licence server stand-in: it refuses every app. */
    private static boolean licensed(String packageName, String publicKey, byte[] salt) {
        Log.w("DownloaderService", "licence check for " + packageName + " refused");
        return false;
    }

    private void report() {
        if (client == null || state == 0) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_DOWNLOAD_STATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
