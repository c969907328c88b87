/*
 * Drives the notification path through Robolectric's alarm and notification shadows: something
 * schedules a repeating alarm, the alarm starts NotificationService, and each run may post a
 * notification. Tests reach the schedule through the app's start, the boot broadcast or the
 * broadcast sent when the service is destroyed. They then count the notifications posted and read
 * their text.
 */
package com.bellador.whatsappstatus;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bellador.whatsappstatus.activities.MainActivity;
import com.bellador.whatsappstatus.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The repeating alarm, set by the app's start, the boot broadcast and the service's restart
 * broadcast, and the notifications that each run of NotificationService posts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application mApp;
    private ShadowAlarmManager mAlarms;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Checks that the service is scheduled every minute, then fires the alarm and runs the
     * service that it starts.
     */
    private ServiceController<NotificationService> fireScheduledAlarm() {
        // Whatever scheduled the alarm, the next alarm due must repeat every 60000 ms, one minute.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        mAlarms.fireAlarm(alarm);
        // Firing the alarm must start NotificationService, whose intent is then used to run it.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Runs the service as the system would, with start id 1.
        return Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    private String latestText() {
        List<Notification> all = mNotifications.getAllNotifications();
        // Reads the text of the last notification posted.
        return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void newStatusesNotifyOnceThenQuiet() throws Exception {
        Device.grantStorage();
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        Robolectric.buildActivity(MainActivity.class).setup();
        fireScheduledAlarm();
        // The first run sees a.jpg and posts one notification.
        assertEquals(1, mNotifications.size());
        assertEquals("New statuses are up!", latestText());
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
        // A run with no new files posts nothing more.
        assertEquals(1, mNotifications.size());
        Device.putFile(Device.statusesDir(), "b.mp4", "b".getBytes(), 2000000);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 3);
        // A newly added file, here a video, brings a second notification.
        assertEquals(2, mNotifications.size());
    }

    @Test
    public void withoutPermissionRemindsOnce() throws Exception {
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        // Without a grant, the boot broadcast alone schedules the alarm.
        Device.deliverBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireScheduledAlarm();
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
        // Two runs without permission still post only one reminder.
        assertEquals(1, mNotifications.size());
        assertEquals("Please allow permission!", latestText());
    }

    @Test
    public void destroyedServiceIsScheduledAgain() throws Exception {
        // Destroying the service is expected to send a broadcast.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).destroy();
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Delivering the last broadcast sent to its manifest receivers must schedule the alarm
        // again, which fireScheduledAlarm then checks.
        Device.deliverBroadcast(sent.get(sent.size() - 1));
        fireScheduledAlarm();
    }

    @Test
    public void notificationOpensMainActivity() throws Exception {
        Device.grantStorage();
        Device.putFile(Device.statusesDir(), "a.jpg", "a".getBytes(), 1000000);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // Sending the notification's PendingIntent stands for the user tapping it.
        mNotifications.getAllNotifications().get(0).contentIntent.send();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        // The tap must start MainActivity.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
