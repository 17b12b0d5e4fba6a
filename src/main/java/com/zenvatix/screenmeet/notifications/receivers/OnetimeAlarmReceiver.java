/*
 * Responds to any broadcast delivered to it by showing the trial notification through
 * NotificationHelper, ignoring the intent's action and extras.
 */
package com.zenvatix.screenmeet.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvatix.screenmeet.notifications.helpers.NotificationHelper;

public class OnetimeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showTrialNotification(context);
    }

}
