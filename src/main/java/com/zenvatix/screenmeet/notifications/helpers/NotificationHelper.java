/*
 * Builds and posts the app's notifications: a daily trial reminder that opens StoreActivity, an
 * ongoing screen-sharing notification with pause/resume and stop buttons, and an ongoing list of
 * current viewers. The last two open MeetingActivity, and share a group and sort keys so that the
 * sharing notification sorts before the viewer notification. Each kind uses a fixed notification
 * ID, so posting again replaces the previous one, and cancelNotification removes one by that ID.
 * The sharing notification reads the pause and meeting state from ProjectionSession, and in
 * heads-up mode reposts itself quietly after seven seconds.
 */
package com.zenvatix.screenmeet.notifications.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.WelcomeActivity;
import com.zenvatix.screenmeet.activities.store.StoreActivity;
import com.zenvatix.screenmeet.notifications.services.PauseMeetingService;
import com.zenvatix.screenmeet.notifications.services.StopMeetingService;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.attendees.SIAttendee;

import java.util.ArrayList;

public class NotificationHelper {
    /**
     * Show or hide notifications
     *
     */

    public static final String SORT_KEY_STOP = "a";
    /**
     * Sort keys order as strings within the group, so "a" puts the sharing notification above the
     * viewer one.
     */
    public static final String SORT_KEY_VIEWER = "b";

    /**
     * Shared by the sharing and viewer notifications so they are grouped together.
     */
    static final String GROUP_KEY_SCREENMEET = "group_key_screenmeet";

    /**
     * These IDs are what cancelNotification expects; posting with the same ID replaces the visible
     * notification.
     */
    public static final int TRIAL_NOTIFICATION_ID = 0;
    public static final int STOP_NOTIFICATION_ID = 1;
    public static final int VIEWER_NOTIFICATION_ID = 2;
    public static final int INFORM_NOTIFICATION_ID = 3;

    /**
     * Set to true on the viewer notification's intent only when no one is viewing.
     */
    public static final String EXTRA_SHOW_INVITE_DIALOG = "show invite dialog";


    public static void showTrialNotification(Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(context.getResources().getString(R.string.notification_title))
                        .setContentText(context.getResources().getString(R.string.notification_text));
// Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, StoreActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Builds the back stack from StoreActivity's declared parents, so Back from the opened
        // screen leads to its parent rather than out of the app.
        stackBuilder.addParentStack(StoreActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        10,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        mNotificationManager.notify(TRIAL_NOTIFICATION_ID, mBuilder.build());
    }


    public static void showStopNotification(final Context context, final boolean isHeadsUp) {

        String contentTitle = context.getString(R.string.sharing_screen_title_notification);
        int icon = R.drawable.ic_pause_circle_outline_black_18dp;
        String title = context.getString(R.string.pause_button_notification);

        // When paused, the action button switches from pause to resume and the title shows the
        // paused state.
        Boolean isPaused = ProjectionSession.sharedSession().state.isSessionPaused();

        if (isPaused) {
            icon = R.drawable.ic_arrow_right_drop_circle_outline_black_18dp;
            title = context.getString(R.string.resum_button_notification);
            contentTitle = context.getString(R.string.paused_screen_title_notification);
        }

        // Ongoing with auto-cancel off, so the user cannot swipe it away and tapping it does not
        // remove it; only cancelNotification or a new post with the same ID changes it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(contentTitle)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setGroup(GROUP_KEY_SCREENMEET)
                .setGroupSummary(true)
                .setOngoing(true)
                .setSortKey(SORT_KEY_STOP) //defines a custom sort order for this notification
                .setColor(context.getResources().getColor(R.color.tab_indicator_color)); // only available for lollipop and later;

        if (isHeadsUp) {
            // An empty vibration pattern with maximum priority makes the notification eligible to
            // show as heads-up without actually vibrating.
            mBuilder.setVibrate(new long[0]);
            mBuilder.setContentText("Use the notification drawer to manage sharing.");

            // Replace the heads-up notification with a regular one after a short delay
              final Handler handler = new Handler();
            final int delayInMilliseconds = 7000;
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Reposts only if the meeting is still running, so a meeting stopped within
                    // the seven seconds does not get its notification back; the repost uses
                    // isHeadsUp false, so it does not schedule another.
                    if (ProjectionSession.sharedSession().state.getMeetingStarted()) {

                        showStopNotification(context, false);

                    }

                }
            }, delayInMilliseconds);

        }


/**
 The Intent to action when the notification is clicked
 Creates an explicit intent for an Activity in your app
 **/
        Intent resultIntent = new Intent(context, MeetingActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Back from MeetingActivity leads to WelcomeActivity.
        stackBuilder.addParentStack(WelcomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        11,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


      /* By tapping the button with a service intent, you can avoid opening a new activity or adding more complexity to your activity stack*/

        Intent intentPause = new Intent(context, PauseMeetingService.class);
        intentPause.setAction("com.zenvatix.screenmeet.notifications.helpers.ACTION_SNOOZE");
        // Both buttons use request code 1 and the same action, but they target different service
        // classes, so they remain two separate PendingIntents.
        PendingIntent piPause = PendingIntent.getService(context, 1, intentPause, 0);
        // The icon and label come from the pause check above, so the same button pauses or
        // resumes.
        mBuilder.addAction(icon, title, piPause);

        Intent intentStop = new Intent(context, StopMeetingService.class);
        intentStop.setAction("com.zenvatix.screenmeet.notifications.helpers.ACTION_SNOOZE");
        PendingIntent piDismiss = PendingIntent.getService(context, 1, intentStop, 0);
        mBuilder.addAction(R.drawable.ic_close_circle_outline_black_18dp, "STOP", piDismiss);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(STOP_NOTIFICATION_ID, mBuilder.build());
    }


    public static void showViewerNotification(Context context, ArrayList<SIAttendee> viewers) {
        String viewersName = "";

        for (SIAttendee attendee : viewers) {
            // Each name ends in a newline, including the last, giving one line per viewer in the
            // expanded view.
            viewersName += attendee.getName() + "\n";
        }

        String title = "No one is viewing your screen ";
        int viewerIcon = R.drawable.viewer0_notification;

        // Title and icon follow the count, e.g. 2 viewers gives "2 people are viewing your screen"
        // with the viewer2 icon, and 5 gives "5 people..." with the viewer3plus icon.
        if (viewers.size() < 1) {
            title = "No one is viewing your screen ";
            viewerIcon = R.drawable.viewer0_notification;
        } else if (viewers.size() == 1) {
            title = "1 person is viewing your screen";
            viewerIcon = R.drawable.viewer1_notification;
        } else {
            title = viewers.size() + " people are viewing your screen";

            if (viewers.size() == 2) {
                viewerIcon = R.drawable.viewer2_notification;
            } else if (viewers.size() == 3) {
                viewerIcon = R.drawable.viewer3_notification;
            } else {
                viewerIcon = R.drawable.viewer3plus_notification;
            }

        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(viewerIcon)
                        .setContentTitle(title)
                        .setContentText(viewersName)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setColor(context.getResources().getColor(R.color.viewer_orange))
                        .setGroup(GROUP_KEY_SCREENMEET).setGroupSummary(true)
                        .setOngoing(true)
                        .setSortKey(SORT_KEY_VIEWER) //defines a custom sort order for this notification
                        .setAutoCancel(false);

        // Replaces the content text set in the builder: with no viewers an invitation prompt is
        // shown, otherwise the name list with a big-text style so all names show when expanded.
        if(viewers.size() < 1){
            mBuilder.setContentText("Send your room link to other people!");
        }
        else {
            mBuilder.setContentText(viewersName)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(viewersName));

        }

// Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MeetingActivity.class);

        if (viewers.size() < 1) {
            // Added only for an empty viewer list, so tapping the notification then carries the
            // invite flag to MeetingActivity.
            resultIntent.putExtra(EXTRA_SHOW_INVITE_DIALOG, true);

        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(WelcomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        12,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        mNotificationManager.notify(VIEWER_NOTIFICATION_ID, mBuilder.build());


    }

    public static void cancelNotification(Context context, int idNoti) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes the notification posted under this ID, e.g. STOP_NOTIFICATION_ID when sharing
        // ends.
        mNotificationManager.cancel(idNoti);
    }

}
