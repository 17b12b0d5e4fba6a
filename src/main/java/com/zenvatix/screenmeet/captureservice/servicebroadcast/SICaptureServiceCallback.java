/*
 * Receives meeting lifecycle events and text messages relayed by
 * SICaptureServiceBroadcastReceiver, one method per broadcast action.
 */
package com.zenvatix.screenmeet.captureservice.servicebroadcast;

public interface SICaptureServiceCallback {
    void showMessage(String message);
    void meetingStarted();
    void meetingDisconnected();
    void meetingReconnected();
    void meetingPaused();
    void meetingResumed();
    void meetingStopped();
    void meetingNotAllowed();
}
