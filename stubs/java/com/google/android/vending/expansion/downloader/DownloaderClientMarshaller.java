package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader library's client marshaller: starts the download
 * service and makes the client stub. This replacement's licence server always refuses, so no
 * download ever completes and a started check always needs the service.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Message to the client: arg1 is the new download state. */
    public static final int MSG_DOWNLOAD_STATE_CHANGED = 10;
    /** Extra of the service (and alarm) intent: the PendingIntent that reopens the app. */
    public static final String EXTRA_PENDING_INTENT = "expansion.pendingIntent";

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // The version to check the licence for; a missing package ends here.
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent service = new Intent(context, serviceClass);
        service.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(service);
        return LVL_CHECK_REQUIRED;
    }

    /** From an alarm: the intent carries the PendingIntent that the service was first started with. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PendingIntent pending = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pending, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_DOWNLOAD_STATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            private Context bound;

            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                if (bound == null && c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE)) {
                    bound = c;
                }
            }

            public void disconnect(Context c) {
                if (bound != null) {
                    bound.unbindService(connection);
                    bound = null;
                }
            }
        };
    }
}
