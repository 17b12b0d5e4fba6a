package com.zenvatix.screenmeet.session.attendees;

/**
 * The device an attendee views from, as the viewer's user agent names it.
 */
public class SIAttendeeDevice extends SIAttendeeVersion {
}
