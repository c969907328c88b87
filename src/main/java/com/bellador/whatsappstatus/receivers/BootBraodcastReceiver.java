/*
 * Reacts to any broadcast it receives by scheduling NotificationService on a repeating one-minute
 * wall-clock alarm whose first run is due at once.
 */
package com.bellador.whatsappstatus.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellador.whatsappstatus.services.NotificationService;

import java.util.Calendar;

public class BootBraodcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startServiceWithAlarmManager(context);
    }

    private void startServiceWithAlarmManager(Context context) {
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 1000 * 60 = 60000 ms between starts.
        long interval = 1000 * 60; // 1 min in milliseconds
        Intent serviceIntent = new Intent(context, NotificationService.class); // this is the service you will start
        // The request code and Intent are the same on every call, so FLAG_CANCEL_CURRENT cancels
        // any earlier PendingIntent and the alarm set below replaces the previous one instead of
        // adding another.
        PendingIntent servicePendingIntent =
                PendingIntent.getService(context,
                        NotificationService.SERVICE_ID,
                        serviceIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT); // getService for starting a service
        // Start service every minute with pending intent
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval, servicePendingIntent);
    }
}
