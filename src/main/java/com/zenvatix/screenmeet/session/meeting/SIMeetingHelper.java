package com.zenvatix.screenmeet.session.meeting;

import java.util.ArrayList;

/**
 * Tells a meeting that keeps failing from one that failed once. Every meeting end is recorded;
 * an unsuccessful end counts as failed when another end came shortly before it, that is the user
 * is stopping and restarting meetings that don't work.
 */
public class SIMeetingHelper {

    static final long FAILED_MEETINGS_PERIOD = 5 * 60 * 1000;
    static final int FAILED_MEETINGS_LIMIT = 2;

    private static final ArrayList<Long> failedMeetingTimes = new ArrayList<>();

    public static synchronized void addFailedMeetingTime(long time) {
        failedMeetingTimes.add(time);
        // Only the ends inside the period count.
        while (failedMeetingTimes.get(0) < time - FAILED_MEETINGS_PERIOD) {
            failedMeetingTimes.remove(0);
        }
    }

    public static synchronized boolean isMeetingFailed() {
        return failedMeetingTimes.size() >= FAILED_MEETINGS_LIMIT;
    }
}
