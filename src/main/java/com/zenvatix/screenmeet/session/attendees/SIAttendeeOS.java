package com.zenvatix.screenmeet.session.attendees;

/**
 * The operating system an attendee views from, as the viewer's user agent names it.
 */
public class SIAttendeeOS extends SIAttendeeVersion {
}
