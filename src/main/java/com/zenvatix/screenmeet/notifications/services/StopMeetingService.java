/*
 * Runs on the IntentService worker thread when started. It closes the system dialogs, opens
 * MeetingActivity, records a NotificationStopButton click and marks that as the stop source. It
 * ends sharing through ProjectionSession last, so the activity is launched before the session is
 * torn down.
 */
package com.zenvatix.screenmeet.notifications.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.utilities.SIAppProjection;

public class StopMeetingService extends IntentService {

    public StopMeetingService() {
        super("StopMeetingService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public StopMeetingService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Collapses the notification shade and other system dialogs so the activity opened next is
        // not left behind them.
        Intent closeNotifDrawerIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeNotifDrawerIntent);

        //open end meeting dialog
        Intent dialogIntent = new Intent(this, MeetingActivity.class);
        // A Service is not an Activity context, so starting an activity from it needs a new task.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);

        // save analytics
        SIAnalytic.sharedAnalytic()
                .sendUXEvent(
                        new UxInteractionEventData(SIAnalyticEventType.SI_NOTIFICATION_INTERACTION, "click", "NotificationStopButton", false));
        //set stop source
        SIAppProjection.sharedProjection().setStopSource("NotificationStopButton");
        // stop sharing
        ProjectionSession.sharedSession().stopSharing();
    }
}
