/*
 * Signing up a user on a trial schedules a repeating reminder alarm. The test fires that alarm
 * through Robolectric's alarm shadow, checks the trial notification it posts, and sends the
 * notification's content intent to see the store open.
 */
package com.zenvatix.screenmeet.notifications.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.zenvatix.screenmeet.Host;
import com.zenvatix.screenmeet.activities.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerHelperTest {

    @Test
    public void aTrialUserGetsADailyReminderWhoseTapOpensTheStore() throws Exception {
        Host host = Host.signedUp("Rey Remind", "rey@example.com");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // Takes the next scheduled alarm; its repeat interval must equal the helper's interval
        // constant.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManagerHelper.INTERVAL_IN_MILLIS_TO_REPEAT_NOTF, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // Lets the alarm's broadcast be handled before the notification is looked up.
        host.settle();
        Notification notification = host.notification(NotificationHelper.TRIAL_NOTIFICATION_ID);
        assertEquals("Your trial is ending", shadowOf(notification).getContentTitle());

        notification.contentIntent.send();
        host.top(StoreActivity.class);
    }
}
