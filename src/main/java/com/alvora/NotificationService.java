/*
 * Shows a scheduled local notification once the alarm receiver starts this service. Each start
 * reads the text and title extras and, only while MainActivity.isInBackground is true, posts a
 * notification that reopens MainActivity. All notifications use the fixed NOTIF_ID, so a newer
 * reminder replaces an older one. MainActivity cancels that id when it is created, started or
 * stopped.
 */
package com.alvora;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velteno.gekiyabarunner.android.gplay.R;

public class NotificationService extends Service {
	private static String TAG = "CWay java";
    /**
     * Shared with MainActivity, which cancels this id to clear the notification.
     */
    public static final int NOTIF_ID = 222;

	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service; binding returns no interface.
		return null;
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
        try {
   		if (MainActivity.isInBackground) {
	    	NotificationManager mNotificationManager = (NotificationManager)getApplicationContext().getSystemService(
	                Context.NOTIFICATION_SERVICE);
	    	Intent inten = new Intent(getApplicationContext(),MainActivity.class);
	    	PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),0,inten,PendingIntent.FLAG_UPDATE_CURRENT);
	    	String text = intent.getStringExtra("text");
	    	String title = intent.getStringExtra("title");
	    	String notifId = intent.getStringExtra("notifId");
	    	mNotificationManager.cancel(notifId, NOTIF_ID);
	    	Notification notification = new Notification(R.drawable.icon_white,
	    	 text, System.currentTimeMillis());
	    	// FLAG_AUTO_CANCEL removes the notification once the user taps it to reopen the game.
	    	notification.flags = Notification.FLAG_AUTO_CANCEL
	  		      | Notification.FLAG_INSISTENT
	  		      | Notification.FLAG_SHOW_LIGHTS;
	    	
	    	notification.setLatestEventInfo(getApplicationContext(),
	    	 title , text , pIntent);
	    	
	    	mNotificationManager.notify(NOTIF_ID , notification);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception; stopSelf(startId) stops the service only if no newer start
        // has arrived.
        stopSelf(startId);
    }
}
