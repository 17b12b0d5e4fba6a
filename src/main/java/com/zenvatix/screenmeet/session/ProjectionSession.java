/*
 * Holds the single app-wide screen-sharing session: the invitation, viewers, meeting state,
 * statistics, settings and the Context stored by boot. boot must run first, since it stores the
 * Context that pauseSharing, resumeSharing and stopSharing hand to notifications and services, and
 * it registers the broadcast callbacks. startSharing opens ScreenShareActivity, and an accept
 * starts SICaptureService. The service's start, pause, error, stop, disconnect and reconnect
 * events are relayed here as this class's own actions while the notification and overlay are
 * updated. stopSharing tears down the projection, service, state, viewers and notifications.
 */
package com.zenvatix.screenmeet.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;

import com.crashlytics.android.Crashlytics;
import com.firebase.client.Firebase;
import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.ScreenShareActivity;
import com.zenvatix.screenmeet.activities.overlay.mainOverlay.MainOverlay;
import com.zenvatix.screenmeet.captureservice.SICaptureService;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.notifications.helpers.NotificationHelper;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.attendees.Viewers;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.invite.Invitation;
import com.zenvatix.screenmeet.session.meeting.SIMeetingState;
import com.zenvatix.screenmeet.session.meeting.SIMeetingStatistics;
import com.zenvatix.screenmeet.session.meeting.SISettings;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.store.SIStore;
import com.zenvatix.screenmeet.utilities.SIAppProjection;
import com.zenvatix.screenmeet.utilities.googlework.restricitons.SIRestrictionsManager;
import com.zenvatix.screenmeet.utilities.pushnotifications.SIPushNotificationsCenter;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class ProjectionSession {

    /**
     * Action strings for intents sent through IntentBroadcaster, each made of this class's
     * qualified name plus a suffix; they are static but not final, so they can be reassigned at
     * runtime.
     */
    public static String SCREEN_CAPTURE_REQUEST = "com.zenvatix.screenmeet.session.ProjectionSession.SCREEN_CAPTURE_REQUEST";
    public static String SHARING_START = "com.zenvatix.screenmeet.session.ProjectionSession.SHARING_START";
    public static String SHARING_DECLINE = "com.zenvatix.screenmeet.session.ProjectionSession.SHARING_DECLINE";
    public static String SHARING_STOP = "com.zenvatix.screenmeet.session.ProjectionSession.SHARING_STOP";
    public static String SHARING_PAUSE = "com.zenvatix.screenmeet.session.ProjectionSession.SHARING_PAUSE";
    public static String SHARING_RESUME ="com.zenvatix.screenmeet.session.ProjectionSession.SHARING_RESUME";
    public static String DISCONNECT ="com.zenvatix.screenmeet.session.ProjectionSession.DISCONNECT";
    public static String RECONNECT ="com.zenvatix.screenmeet.session.ProjectionSession.RECONNECT";
    public static String SUCCESS_BUY = "com.zenvatix.screenmeet.session.ProjectionSession.SUCCESS_BUY";
    public static String MEETING_FAILED = "com.zenvatix.screenmeet.session.ProjectionSession.MEETING_FAILED";
    public static String MEETING_SUCCESS = "com.zenvatix.screenmeet.session.ProjectionSession.MEETING_SUCCESS";
    public static String SUBSCRIPTION_CANCEL = "com.zenvatix.screenmeet.session.ProjectionSession.SUBSCRIPTION_CANCEL";


    /**
     * Assigned only in boot and null before it runs; pauseSharing, resumeSharing and stopSharing
     * pass it to NotificationHelper and stopService.
     */
    private Context context;

    /**
     * The invitation of the projection session.
     */
    public Invitation sharing;


    /**
     * The viewers in the project session.
     */
    public Viewers viewers = new Viewers();


    /**
     * The current state of the projection session.
     */
    public SIMeetingState state = new SIMeetingState();

    /**
     * meeting statistics model
     */
    public SIMeetingStatistics meetingStatistics = new SIMeetingStatistics();

    /**
     * Built in boot from the Context, so it is null until boot runs.
     */
    public SISettings settings;

    /**
     * True from a relayed DISCONNECT until the next RECONNECT, error or capture-service stop, so
     * repeated disconnect events are broadcast only once.
     */
    private boolean isDisconnected = false;

    /**
     * Private so the Holder instance is the only one.
     */
    private ProjectionSession() { }

    /**
     * Holds the Singleton instance of the session.
     */
    private static class Holder {
        /**
         * The JVM initializes Holder the first time sharedSession reads INSTANCE, so the session
         * is built lazily and exactly once without explicit locking.
         */
        static final ProjectionSession INSTANCE = new ProjectionSession();
    }

    /**
     * Returns the shared session.
     *
     * @return the shared session.
     */
    public static ProjectionSession sharedSession() {
        return Holder.INSTANCE;
    }


    /**
     * Runs one-time initialization tasks.
     */
    public void boot(Context context, Application application){
        // Kept for later calls; calling boot again overwrites it and replaces settings and the
        // invitation with new objects.
        this.context = context;

        if(!"release".startsWith("amazon"))
            SIStore.sharedStore().init(context);

        // Static context for IntentBroadcaster, assigned before any callback registered below can
        // send.
        IntentBroadcaster.appContext = context;

        state.setContext(context);
        SIDaoSession.sharedSession().setContext(context);

        settings = new SISettings(context);

        this.sharing = new Invitation();
        // Three restriction keys, taken from string resources, are handed to the restrictions
        // manager to load; a new restriction needs its key added here.
        ArrayList<String> restrictionKeys = new ArrayList<>();

        restrictionKeys.add(context.getResources().getString(R.string.allowSharingOnlyOnWifiKey));
        restrictionKeys.add(context.getResources().getString(R.string.allowGoogleSignInKey));
        restrictionKeys.add(context.getResources().getString(R.string.forceAskViewerNameKey));
        SIRestrictionsManager.sharedManager().load(context, restrictionKeys);

        SIAPIManager.sharedManager().setContext(context);

        SIAnalytic.sharedAnalytic().setContext(context, application);

        // Crashlytics
        Fabric.with(context, new Crashlytics());

        // Firebase
        Firebase.setAndroidContext(context);

        // After this, the share dialog and the capture service drive the session through
        // broadcasts.
        registerScreenShareReceivers();
        registerCaptureServiceReceivers();

        Intercom.initialize(application, context.getResources().getString(R.string.INTERCOM_API), context.getResources().getString(R.string.INTERCOM_APP_ID));
    }

    /**
     * Signals a new screen capture session has started and triggers the
     * recording of the screen capture service.
     *
     * @param dialogHome the presentation context for the request dialog.
     */
    public void startSharing(Activity dialogHome) {
        // Opens the dialog activity from the caller's activity, then announces the request; the
        // user's answer comes back as SHARE_ACCEPT or SHARE_DECLINE, handled in
        // registerScreenShareReceivers.
        Intent dialogIntent = new Intent();
        dialogIntent.setClass(dialogHome, ScreenShareActivity.class);
        dialogHome.startActivity(dialogIntent);
        IntentBroadcaster.send(new Intent(SCREEN_CAPTURE_REQUEST));
    }

    /**
     * Signals the current screen capture session has been paused.
     */
    public void pauseSharing() {

        // Set first, so any receiver of SHARING_PAUSE that queries state already sees it paused;
        // PauseMeetingService reads this same flag to choose between pause and resume.
        state.pauseSession(true);
        IntentBroadcaster.send(new Intent(SHARING_PAUSE));
        NotificationHelper.showStopNotification(context, false);

    }

    /**
     * Signals the current screen capture session has been resumed.
     */
    public void resumeSharing() {

        // Mirror of pauseSharing with the flag cleared, then the notification is shown again with
        // the same false argument.
        state.pauseSession(false);
        IntentBroadcaster.send(new Intent(SHARING_RESUME));
        NotificationHelper.showStopNotification(context, false);

    }

    /**
     * Signals the current screen capture session has ended from the meeting side.
     */
    public void stopSharing() {

        // The projection and capture service are stopped only when a projection is held; clearing
        // the reference makes a repeated stopSharing skip this block, while the reset, broadcast
        // and cancellations below still run every time.
        MediaProjection projection = SIAppProjection.sharedProjection().getMediaProjection();
        if (projection != null) {
            projection.stop();
            SIAppProjection.sharedProjection().setMediaProjection(null);
            context.stopService(new Intent(context, SICaptureService.class));
        }

        // State is reset before SHARING_STOP goes out; the SHARING_STOP callback in
        // registerCaptureServiceReceivers then removes the overlay.
        stopSession();
        IntentBroadcaster.send(new Intent(SHARING_STOP));
        // Both the sharing notification and the viewer notification are cancelled.
        NotificationHelper.cancelNotification(context, NotificationHelper.STOP_NOTIFICATION_ID);
        NotificationHelper.cancelNotification(context, NotificationHelper.VIEWER_NOTIFICATION_ID);
    }

    /**
     * Ends the current session.
     */
    private void stopSession() {

        // rememberNumberOfViewersAtTheEndOfTheMeeting is called before clearAll, so it runs while
        // the ending meeting's viewers are still held.
        state.resetState();
        viewers.rememberNumberOfViewersAtTheEndOfTheMeeting();
        viewers.clearAll();
    }

    /**
     * Counterpart of stopSession: resets the peak viewer count and starts state callback tracking;
     * nothing in this class calls it, so the caller marks when a meeting begins.
     */
    public void startSession() {
        // resetting ConnectedViewersNumber
        viewers.resetPeekNumberOfViewers();

        // tracking mp, resume and stop buttons click
        state.startTrackingCallbacks();
    }

    /**
     * Registers receivers for callbacks from the screen share dialog.
     */
    private void registerScreenShareReceivers() {
        // An accept starts the capture service; its own SHARING_START is relayed in
        // registerCaptureServiceReceivers.
        BroadcastCallback.register(new BroadcastCallback(ScreenShareActivity.SHARE_ACCEPT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.startService(new Intent(context, SICaptureService.class));
            }
        });
        BroadcastCallback.register(new BroadcastCallback(ScreenShareActivity.SHARE_DECLINE, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A decline only relays SHARING_DECLINE; no state changes and no service starts.
                IntentBroadcaster.send(SHARING_DECLINE);
            }
        });
    }

    /**
     * Registers receivers for callbacks from the capture service.
     */
    private void registerCaptureServiceReceivers() {

        // relay session start; the ongoing notification and the floating widget show while it runs
        BroadcastCallback.register(new BroadcastCallback(SICaptureService.SHARING_START, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                IntentBroadcaster.send(SHARING_START);
                NotificationHelper.showStopNotification(context, true);
                // The overlay manager gets the context before createOverlay is called.
                MainOverlay.sharedManager().setContext(context);
                MainOverlay.sharedManager().createOverlay();
            }
        });
        // Listens for this class's own SHARING_STOP, sent at the end of stopSharing, so the
        // overlay is removed on every stop path: notification button, capture error,
        // capture-service stop or logout.
        BroadcastCallback.register(new BroadcastCallback(SHARING_STOP, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainOverlay.sharedManager().remove();
            }
        });

        // relay session pause
        BroadcastCallback.register(new BroadcastCallback(SICaptureService.SHARING_PAUSE, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A pause reported by the capture service goes through pauseSharing, so state,
                // broadcast and notification change just as for a pause from the notification.
                pauseSharing();
            }
        });
        // relay capture session errors as stop sharing
        IntentFilter errors = new IntentFilter(SICaptureService.SHARING_ERROR);
        // One callback covers both SHARING_ERROR and the capture service's SHARING_STOP.
        errors.addAction(SICaptureService.SHARING_STOP);
        BroadcastCallback.register(new BroadcastCallback(errors, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clears the disconnect guard so the first DISCONNECT of a later outage is relayed
                // again.
                isDisconnected = false;
                stopSharing();
            }
        });
        // disconnect state
        BroadcastCallback.register(new BroadcastCallback(SICaptureService.DISCONNECT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Example: DISCONNECT, DISCONNECT, RECONNECT, DISCONNECT relays DISCONNECT twice,
                // once per outage, because the second event finds the flag already true.
                if(!isDisconnected) {
                    isDisconnected = true;
                    IntentBroadcaster.send(ProjectionSession.DISCONNECT);
                }
            }
        });
        // reconnect  state
        BroadcastCallback.register(new BroadcastCallback(SICaptureService.RECONNECT, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RECONNECT is relayed every time, even without a prior DISCONNECT.
                isDisconnected = false;
                IntentBroadcaster.send(ProjectionSession.RECONNECT);
            }
        });
    }


    /**
     * Logs out and unsubscribes from push notifications first; if a meeting has started it then
     * resets the session and stops sharing, and stopSharing runs stopSession once more itself.
     */
    public void logout() {
        // logging out user
        SIAPIManager.sharedManager().logout();
        // unsubscribe from notifications
        SIPushNotificationsCenter.defaultCeneter().unsubscribe();
        // if user on meeting
        if(state.getMeetingStarted()){
            // reset state
            stopSession();
            // stop meeting
            stopSharing();
        }
    }
}
