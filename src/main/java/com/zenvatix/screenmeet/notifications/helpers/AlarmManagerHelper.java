/*
 * Schedules, checks and cancels a daily repeating alarm that broadcasts to OnetimeAlarmReceiver at
 * 20:00 local time. All three methods build the same intent: same receiver, same action and
 * request code 0. That is how isAlarmRunning and stopAlarmRunning find the PendingIntent that
 * startAlarmToShowNotification registered.
 */
package com.zenvatix.screenmeet.notifications.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvatix.screenmeet.notifications.receivers.OnetimeAlarmReceiver;

import java.util.Calendar;

public class AlarmManagerHelper {

    /**
     * Must stay identical in all three methods, since PendingIntent matching compares the action.
     */
    public static final String ACTION ="com.zenvatix.screenmeet.notifications.receivers.OnetimeAlarmReceiver";

    /**
     The INTERVAL is set to show a trial notification once a day.
     */

    public static final int INTERVAL_IN_MILLIS_TO_REPEAT_NOTF =  1000*60*60*24;//millisecond*seconds*minutes*hours = every 24 hours

    /**
     * Together with HOUR_OF_DAY, sets the first alarm to 20:00 local time.
     */
    public static final int MINUTE= 00;
    public static final int HOUR_OF_DAY = 20;



    public static void startAlarmToShowNotification(Context context) {
        // Skips scheduling when a matching PendingIntent already exists, so repeated calls do not
        // reset the start time.
        boolean isAlarmRun= isAlarmRunning(context);
        if (!isAlarmRun) {
            Intent myIntent = new Intent(context, OnetimeAlarmReceiver.class);
            myIntent.setAction(ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            // Only the hour and minute are changed below, so the start is today at 20:00; after
            // that hour it lies earlier today, and the seconds and milliseconds keep their current
            // values.
            calendar.setTimeInMillis(System.currentTimeMillis());

            //Set the hours of when the notification should start
            //It happens once a day
            calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
            calendar.set(Calendar.MINUTE, MINUTE);


            // Wall-clock time that wakes the device, repeating every 86,400,000 ms, which is one
            // day.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    INTERVAL_IN_MILLIS_TO_REPEAT_NOTF, pendingIntent);

        }
    }

    public static boolean isAlarmRunning(Context context) {
        Intent intent = new Intent(context,OnetimeAlarmReceiver.class);

        intent.setAction(ACTION);

        // FLAG_NO_CREATE returns null instead of creating one, so this only reports whether a
        // matching PendingIntent exists.
        return(PendingIntent.getBroadcast(context, 0,
                intent,
                PendingIntent.FLAG_NO_CREATE) != null);
    }

    public static void stopAlarmRunning(Context context) {
      Intent myIntent = new Intent(context, OnetimeAlarmReceiver.class);
        myIntent.setAction(ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent itself, not just the alarm, is what makes isAlarmRunning
        // return false afterwards, because the getBroadcast call above creates one if none exists.
        sender.cancel();

    }

}
