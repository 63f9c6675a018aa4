package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader library's service interface, as the client reaches
 * it through {@link DownloaderServiceMarshaller#CreateProxy}.
 */
public interface IDownloaderService {
    /** Tells the service where to send state and progress: the client stub's messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
