package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader library's client interface: what the app hears from
 * the download service (through the stub that {@link DownloaderClientMarshaller#CreateStub} makes).
 */
public interface IDownloaderClient {
    /** The licence server refused the app: the download cannot go on. */
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
