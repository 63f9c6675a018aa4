/*
 * Receives the alarm broadcast set by MainActivity.registerLocalNotification and starts
 * NotificationService with the same text, title and notifId extras.
 */
package com.alvora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
	private static String TAG = "CWay java";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, NotificationService.class);
        i.putExtra("text", intent.getStringExtra("text"));
        i.putExtra("title", intent.getStringExtra("title"));
        i.putExtra("notifId", intent.getStringExtra("notifId"));
        context.startService(i);		
	}
}
