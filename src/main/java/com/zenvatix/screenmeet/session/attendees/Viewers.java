package com.zenvatix.screenmeet.session.attendees;

import com.zenvatix.screenmeet.session.analytics.SIAnalytic;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Attendees viewing the current session
 */
public class Viewers {


    /**
     * Viewers
     */
    private ArrayList<SIAttendee> viewers = new ArrayList<SIAttendee>();

    /**
     * Amount of viewers during meeting, this data might change each second
     */
    private int statsPeekNumberOfViewers = 0;
    private int statsLastNumberOfViewers = 0;

    //////////////////////////////////////////////////////
    /////////////// Constructor /////////////////////////
    /////////////////////////////////////////////////////

    public Viewers() {
    }

    //////////////////////////////////////////////////////
    ////////// Manage viewers in session ///////////////
    //////////////////////////////////////////////////////

    /**
     * Adding new viewer to list
     *
     * @param aViewer
     */
    public void addAttendee(SIAttendee aViewer) {

        // All additions run under the list's lock. contains uses SIAttendee.equals, so attendees
        // stay unique by id ignoring case.
        synchronized (viewers) {
            if (!viewers.contains(aViewer)) {

                viewers.add(aViewer);
                // Re-sorting after each add keeps positions in name order, which the attendees
                // adapter relies on.
                sort();

                // statistics
                if (viewers.size() > statsPeekNumberOfViewers) {
                    statsPeekNumberOfViewers = viewers.size();
                }

                // collect analytics
                SIAnalytic.sharedAnalytic().setAttendee(new SIAttendee(aViewer));
            }
        }
    }

    /**
     * Removing viewer from list
     *
     * @param aViewer
     */
    public void removeAttendee(SIAttendee aViewer) {
        synchronized (viewers) {
            // collect analytics
            SIAnalytic.sharedAnalytic().setAttendee(new SIAttendee(aViewer));
            viewers.remove(aViewer);
        }
        sort();
    }

    /**
     * Returns count of viewers
     *
     * @return int
     */
    public int getNumberOfViewers() {
        synchronized (viewers) {
            return viewers.size();
        }
    }

    //////////////////////////////////////////////////////
    /////////////////// Data model //////////////////////
    //////////////////////////////////////////////////////

    /**
     * Returns list of viewers
     *
     * @return
     */
    public ArrayList<SIAttendee> attendees() {
        // Returns a copy of the list, taken under its lock, holding the same attendees.
        // clonedViewers copies the attendees too.
        sort();
        synchronized (viewers) {
            return new ArrayList<SIAttendee>(viewers);
        }
    }

    /**
     * Sorts attendees by name
     */
    private void sort() {
        synchronized (viewers) {
            Collections.sort(viewers, new AttendeeComparator());
        }
    }

    /**
     * Clears all viewers by replacing the list with a new empty one
     */
    public void clearAll() {
        synchronized (viewers) {
            // The list is emptied in place, so every thread keeps locking the same list. The peak
            // and last counts are not reset.
            viewers.clear();
        }
    }

    /**
     * Thread safe version of attendee clonning
     *
     * @return
     */
    public ArrayList<SIAttendee> clonedViewers() {
        // save a copy
        ArrayList<SIAttendee> attendee = new ArrayList<SIAttendee>();
        synchronized (viewers) {
            // The copies are made through the copy constructor, so they carry no IP address.
            for (SIAttendee viewer : viewers) {
                SIAttendee attendeeToAdd = new SIAttendee(viewer);
                attendee.add(attendeeToAdd);
            }
        }
        return attendee;
    }

    /**
     * Finds a viewer by user Id
     *
     * @param aId - Id of user to look for
     */
    public SIAttendee getAttendeeById(String aId) {
        SIAttendee attendee = null;
        synchronized (viewers) {
            for (SIAttendee tmpAttendee : viewers) {
                // Exact, case-sensitive match, unlike equals, which ignores case. Returns null
                // when nothing matches.
                if (tmpAttendee.getId().equals(aId)) {
                    attendee = tmpAttendee;
                    break;
                }
            }
        }
        return attendee;
    }

    /**
     * Returns peak number of attendees during the meeting
     *
     * @return
     */
    public int getStatsPeekNumberOfViewers() {
        return statsPeekNumberOfViewers;
    }

    /**
     * Reset count of users
     */
    public void resetPeekNumberOfViewers() {
        this.statsPeekNumberOfViewers = 0;
        this.statsLastNumberOfViewers = 0;
    }

    /**
     * Remembers number of viewers at the end of the session, if there are any
     */
    public void rememberNumberOfViewersAtTheEndOfTheMeeting() {
        // An empty list keeps the previous value, so an empty end does not overwrite the last
        // nonzero count.
        if (viewers.size() > 0)
            this.statsLastNumberOfViewers = viewers.size();
    }

    /**
     * Returns last known amount of viewers
     *
     * @return
     */
    public int getStatsLastNumberOfViewers() {
        return statsLastNumberOfViewers;
    }
}
