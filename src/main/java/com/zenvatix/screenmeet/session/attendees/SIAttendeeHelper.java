/*
 * Applies attendee changes to the shared session's viewer list, then tells UI components through
 * broadcast intents. Joins and leaves send the attendee parcelled under key "attendee" in a bundle
 * stored under extra "bundle". They then refresh the viewer notification with copies of the
 * current viewers. The initial batch and latency updates send bare intents with no extras. Each
 * method changes the list before it broadcasts, so receivers that read the session's viewers find
 * the change already applied.
 */
package com.zenvatix.screenmeet.session.attendees;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.notifications.helpers.NotificationHelper;
import com.zenvatix.screenmeet.session.ProjectionSession;

import java.util.ArrayList;

/**
 * Class for transferring attendee information to UI components
 */
public class SIAttendeeHelper {

    ////////////////////////////////////////////////////
    //////////////// Intents filters  /////////////////
    //////////////////////////////////////////////////

    /**
     * Sent when the initial attendees were added to the session
     */
    public static String ATTENDEES_READY = "com.zenvatix.screenmeet.SIAttendeeHelper.ATTENDEES_READY";
    public static String ATTENDEE_JOIN = "com.zenvatix.screenmeet.SIAttendeeHelper.ATTENDEE_JOIN";
    public static String ATTENDEE_LEAVE = "com.zenvatix.screenmeet.SIAttendeeHelper.ATTENDEES_LEAVE";
    public static String ATTENDEE_LATENCY = "com.zenvatix.screenmeet.SIAttendeeHelper.ATTENDEES_LATENCY";

    /**
     * Add attendees to session w\o per-attendee notification
     *
     * @param context
     * @param aAdditionalAttendees
     */
    public static void addAttendeesWithoutNotification(Context context, ArrayList<SIAttendee> aAdditionalAttendees) {

        int number = 0;
        // addAttendee skips an attendee whose id is already listed, so repeating the batch adds
        // nothing twice.
        for (SIAttendee tmpattendee : aAdditionalAttendees) {
            ProjectionSession.sharedSession().viewers.addAttendee(tmpattendee);
            number += 1;
        }

        // notify that the initial attendees are ready
        Intent readyIntent = new Intent(ATTENDEES_READY);
        // One ready intent covers the whole batch; no join intents or viewer notification are sent
        // here.
        IntentBroadcaster.send(readyIntent);
    }

    public static void attendeeJoined(Context context, SIAttendee aNewPeer) {

        // If an attendee with the same id is already listed, it is not added again, but the join
        // intent and notification still go out.
        ProjectionSession.sharedSession().viewers.addAttendee(aNewPeer);

        Intent joinIntent = new Intent(ATTENDEE_JOIN);
        Bundle bundle = new Bundle();
        // The parcel carries only the name, email, token, id and observed flag, so receivers see
        // no latency or device info.
        bundle.putParcelable("attendee", aNewPeer);
        joinIntent.putExtra("bundle", bundle);

        IntentBroadcaster.send(joinIntent);
        NotificationHelper.showViewerNotification(context, ProjectionSession.sharedSession().viewers.clonedViewers());
    }


    public static void attendeeLeft(Context context, SIAttendee aPeerLeaving) {

        ////////////////////////////////////////////////////
        ///////////// Update viewers info /////////////////
        ///////////////////////////////////////////////////

        ProjectionSession.sharedSession().viewers.removeAttendee(aPeerLeaving);

        ////////////////////////////////////////////////////
        ///////////// Notify UI components  /////////////////
        ///////////////////////////////////////////////////
        Intent leaveIntent = new Intent(ATTENDEE_LEAVE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("attendee", aPeerLeaving);
        leaveIntent.putExtra("bundle", bundle);

        IntentBroadcaster.send(leaveIntent);
        NotificationHelper.showViewerNotification(context, ProjectionSession.sharedSession().viewers.clonedViewers());
    }

    /**
     * Updates latencies of known attendees and sends a latency notification
     *
     * @param context
     * @param alatencies
     */
    public static void updateLatencies(Context context, ArrayList<SIAttendee> alatencies) {

        // attendees() returns a new list holding the same attendee objects, so setting latency on
        // its entries updates the stored attendees. Matching uses id equality, ignoring case.
        for (SIAttendee tmpUser : alatencies) {
            for (SIAttendee tmpAttendee : ProjectionSession.sharedSession().viewers.attendees()) {
                if (tmpAttendee.equals(tmpUser)) {
                    tmpAttendee.setLatency(tmpUser.getLatency());
                }
            }
        }

        Intent latencyUupdatedIntent = new Intent(ATTENDEE_LATENCY);
        IntentBroadcaster.send(latencyUupdatedIntent);
    }


}
