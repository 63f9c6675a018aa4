/*
 * Checks local notifications from scheduling to display. MainActivity.registerLocalNotification
 * sets an RTC alarm whose broadcast goes to NotificationReceiver, and the receiver starts
 * NotificationService, which posts the notification. Because Robolectric neither fires alarms nor
 * runs started services, the deliver helper replays that chain by hand. The tests check the
 * alarm's time and extras. They also check that the notification appears only while the activity
 * is paused and is gone once it stops, and that registering an id twice keeps a single alarm with
 * the newer text.
 */
package com.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velteno.gekiyabarunner.android.gplay.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /** Plays the alarm's broadcast and the start of the service it asks for. */
    private static Notification deliver(MainActivity game, ScheduledAlarm alarm) {
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pending intent's saved intent is the broadcast the alarm would send when it fires.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new NotificationReceiver().onReceive(game, broadcast);
        // The receiver only asks for the service, so the test takes the queued start intent and
        // runs the service itself.
        Intent start = shadowOf(game.getApplication()).getNextStartedService();
        // No start flags and start id 1, the id a service's first start would get.
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(NotificationService.NOTIF_ID);
    }

    @Test
    public void alarmShowsTheNotificationOnlyWhileInTheBackground() throws Exception {
        ActivityController<MainActivity> run = GameRun.start();
        MainActivity game = run.get();
        // Read before registering so the expected trigger is exact: 60 seconds times 1000 gives
        // the 60000 ms added below.
        long now = ShadowSystem.currentTimeMillis();
        MainActivity.registerLocalNotification("daily", "Come back", "Reminder", 60);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("daily", broadcast.getStringExtra("notifId"));

        // The activity is still resumed here, so delivery must post nothing.
        assertNull(deliver(game, alarm));

        run.pause();
        Notification shown = deliver(game, alarm);
        assertEquals("Reminder", shadowOf(shown).getContentTitle());
        assertEquals("Come back", shadowOf(shown).getContentText());
        assertEquals(R.drawable.icon_white, shown.icon);
        // The flags must be exactly these three; any other flag set by the service fails the test.
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS, shown.flags);
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        run.stop();
        // After stop, the notification shown while paused must no longer be present.
        assertNull(shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationService.NOTIF_ID));
    }

    @Test
    public void registeringAnIdAgainReplacesItsAlarm() throws Exception {
        MainActivity game = GameRun.start().get();
        MainActivity.registerLocalNotification("daily", "Come back", "Reminder", 60);
        // The same id with new text and a new delay must replace the first alarm, not add a second
        // one.
        MainActivity.registerLocalNotification("daily", "Come back now", "Reminder", 120);
        MainActivity.registerLocalNotification("weekly", "We miss you", "Reminder", 600);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two alarms are expected: the replaced daily one and weekly.
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            if (broadcast.getStringExtra("notifId").equals("daily")) {
                assertEquals("Come back now", broadcast.getStringExtra("text"));
            }
        }
    }
}
