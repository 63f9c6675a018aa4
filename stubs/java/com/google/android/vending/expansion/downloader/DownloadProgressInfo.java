package com.google.android.vending.expansion.downloader;

/** Stand-in for the Play expansion downloader library's progress report (bytes, ms, bytes/ms). */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
