/*
 * Restarts the expansion-file download service when the downloader's alarm fires, passing the
 * received intent to the downloader library with CWayDownloaderService as the service to start.
 */
package com.alvora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/** This class receives the alarm from the cway expansion downloader service. */
public class CWayAlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		// A NameNotFoundException from the package lookup is only printed, so nothing starts.
    		DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, CWayDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
}
