package com.zenvatix.screenmeet.notifications.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;

public class PauseMeetingService extends IntentService {

    /**
     * Services must have a public no-argument constructor so the system can create them.
     */
    public PauseMeetingService() {
        super("PauseMeetingService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PauseMeetingService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Closes the notification shade so the user sees the result of the tap.
        Intent closeNotifDrawerIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeNotifDrawerIntent);

        //if notification button is Resume
        Boolean isPaused = ProjectionSession.sharedSession().state.isSessionPaused();
        if (isPaused) {
            // resume sharing
            ProjectionSession.sharedSession().resumeSharing();

            // save analytics
            SIAnalytic.sharedAnalytic()
                    .sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_NOTIFICATION_INTERACTION, "click", "NotificationResumeButton", false));
        } else {
            // pause sharing
            ProjectionSession.sharedSession().pauseSharing();

            // save analytics
            SIAnalytic.sharedAnalytic()
                    .sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_NOTIFICATION_INTERACTION, "click", "NotificationPauseButton", false));
        }
    }
}
