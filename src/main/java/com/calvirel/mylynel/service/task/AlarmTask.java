package com.calvirel.mylynel.service.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvirel.mylynel.service.NotifyService;

import java.util.Calendar;

/**
 * Schedules a daily alarm that starts NotifyService.
 */
public class AlarmTask implements Runnable{

    // The date selected for the alarm
    private final Calendar date;
    // The android system alarm manager
    private final AlarmManager am;
    // Your context to retrieve the alarm manager from
    private final Context context;
    
    /**
     * A date already in the past makes the first alarm fire immediately.
     */
    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }
    
    @Override
    public void run() {
        
        // Request to start our service when the alarm date is upon us
        // We don't start an activity as we just want to pop up a notification into the system bar not a full activity
        Intent intent = new Intent(context, NotifyService.class);
        // Readers of this flag must use this exact key.
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        // Same request code and intent reuse one PendingIntent, so rescheduling replaces the old
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, 0);

        // Sets a daily repeating alarm - note this alarm will be lost if the phone is turned off and on again
        am.setRepeating(AlarmManager.RTC, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
    
}
