package com.zenvatix.screenmeet.session.meeting;

import android.content.Context;
import android.content.Intent;

import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;

/**
 * State of the current meeting. The capture, socket and UI threads all read and write it, so
 * every member is synchronized.
 */
public class SIMeetingState {

    private Context context;
    private boolean meetingStarted = false;
    private long meetingStartTime = 0;
    private boolean sessionPaused = false;
    private boolean screenOn = true;
    private boolean previousPackOfTilesSent = false;
    private boolean needsResizing = false;
    private int numberOfTilesSent = 0;
    private boolean shouldStartTheMeetingAfterSignIn = false;

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /**
     * Tracks the pause and resume of the meeting (notification buttons, widget, screen off) as
     * analytics events, until the meeting stops. Registering again replaces the earlier callbacks.
     */
    public void startTrackingCallbacks() {
        BroadcastCallback.unregisterCallbacks(this);
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_PAUSE, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_MEETING_PAUSE);
            }
        });
        BroadcastCallback.register(new BroadcastCallback(ProjectionSession.SHARING_RESUME, this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                SIAnalytic.sharedAnalytic().sendEvent(SIAnalyticEventType.SI_MEETING_RESUME);
            }
        });
    }

    /** Ends the meeting's state and its tracking; the screen state and the sign-in flag stay. */
    public void resetState() {
        synchronized (this) {
            meetingStarted = false;
            meetingStartTime = 0;
            sessionPaused = false;
            previousPackOfTilesSent = false;
            needsResizing = false;
            numberOfTilesSent = 0;
        }
        BroadcastCallback.unregisterCallbacks(this);
    }

    /** A new pack of tiles goes out only in a running, unpaused meeting on a lit screen, once the server acknowledged the previous pack. */
    public synchronized boolean canTransferTiles() {
        return meetingStarted && !sessionPaused && screenOn && previousPackOfTilesSent;
    }

    public synchronized void pauseSession(boolean paused) {
        sessionPaused = paused;
    }

    public synchronized boolean isSessionPaused() {
        return sessionPaused;
    }

    public synchronized boolean getMeetingStarted() {
        return meetingStarted;
    }

    public synchronized void setMeetingStarted(boolean started) {
        if (started && !meetingStarted) {
            meetingStartTime = System.currentTimeMillis();
        }
        meetingStarted = started;
    }

    /** Seconds since the meeting started; 0 when no meeting runs. */
    public synchronized long getMeetingDuration() {
        return meetingStarted ? (System.currentTimeMillis() - meetingStartTime) / 1000 : 0;
    }

    public synchronized void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public synchronized void setPreviousPackOfTilesSent(boolean sent) {
        previousPackOfTilesSent = sent;
    }

    public synchronized boolean getNeedsResizing() {
        return needsResizing;
    }

    public synchronized void setNeedsResizing(boolean needsResizing) {
        this.needsResizing = needsResizing;
    }

    public synchronized void logTilesSent(int count) {
        numberOfTilesSent += count;
    }

    public synchronized int getNumberOfTilesSent() {
        return numberOfTilesSent;
    }

    public synchronized boolean getShouldStartTheMeetingAfterSignIn() {
        return shouldStartTheMeetingAfterSignIn;
    }

    public synchronized void setShouldStartTheMeetingAfterSignIn(boolean should) {
        shouldStartTheMeetingAfterSignIn = should;
    }
}
