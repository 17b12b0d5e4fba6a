/*
 * Turns capture-service broadcast intents into calls on the SICaptureServiceCallback given at
 * construction. Each action string maps to one callback method, and the message action also passes
 * its "message" string extra. The action strings are public so that senders can build intents from
 * the same values that onReceive compares against; matching is exact, so senders should use these
 * fields rather than retyping the text.
 */
package com.zenvatix.screenmeet.captureservice.servicebroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SICaptureServiceBroadcastReceiver extends BroadcastReceiver {
    public static String SHOW_MESSAGE_INTENT = "com.datamart.projector.SHOW_SERVICE_MESSAGE";
    public static String MEETING_STARTED_INTENT = "com.datamart.projector.MEETING_SATRTED";
    public static String MEETING_STOPPED_INTENT = "com.datamart.projector.MEETING_STOPPED";
    public static String MEETING_PAUSED_INTENT = "com.datamart.projector.MEETING_PAUSED";
    public static String MEETING_RESUMED_INTENT = "com.datamart.projector.MEETING_RESUMED";
    public static String MEETING_RECONNECTED_INTENT = "com.datamart.projector.MEETING_RECONNECTED";
    public static String MEETING_DISCONNECTED_INTENT = "com.datamart.projector.MEETING_DISCONNCETD";
    public static String MEETING_NOT_ALLOWED_INTENT = "com.datamart.projector.MEETING_NOT_ALLOWED";
    private SICaptureServiceCallback callback = null;

    public SICaptureServiceBroadcastReceiver(SICaptureServiceCallback cb) {
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each check is an exact string comparison. An action that matches none of the fields is
        // ignored, and because the strings are all different, one action reaches at most one
        // callback method.
        String action = intent.getAction();
        // If the intent has no "message" extra, getStringExtra returns null and showMessage
        // receives null.
        if (action.equals(SHOW_MESSAGE_INTENT))
            callback.showMessage(intent.getStringExtra("message"));
        if (action.equals(MEETING_STARTED_INTENT))
            callback.meetingStarted();
        if (action.equals(MEETING_STOPPED_INTENT))
            callback.meetingStopped();
        if (action.equals(MEETING_PAUSED_INTENT))
            callback.meetingPaused();
        if (action.equals(MEETING_RESUMED_INTENT))
            callback.meetingResumed();
        if (action.equals(MEETING_RECONNECTED_INTENT))
            callback.meetingReconnected();
        if (action.equals(MEETING_DISCONNECTED_INTENT))
            callback.meetingDisconnected();
        if (action.equals(MEETING_NOT_ALLOWED_INTENT))
            callback.meetingNotAllowed();
    }
}
