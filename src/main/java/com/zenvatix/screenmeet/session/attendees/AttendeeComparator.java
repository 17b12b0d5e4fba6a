/*
 * Orders attendees by name with String.compareTo, case-sensitive, so "Zoe" sorts before "adam".
 */
package com.zenvatix.screenmeet.session.attendees;

import java.util.Comparator;

public class AttendeeComparator implements Comparator<SIAttendee> {
    @Override
    public int compare(SIAttendee obj1, SIAttendee obj2) {
        return obj1.getName().compareTo(obj2.getName());
    }
}
