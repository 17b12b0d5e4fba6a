/*
 * Holds the figures the server returns when a meeting stops. parseStatisticsFromJson passes the
 * reply and this object to JsonParser.parseJsonMeetingStatistics, and any JSONException reaches
 * the caller. Values are written through the public setters and through the Bandwidth object that
 * getBandwidth returns. Of these values, only meetingSuccessful has a getter here.
 */
package com.zenvatix.screenmeet.session.meeting;

import com.zenvatix.screenmeet.session.parser.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Figures the server reports when a meeting stops (the stop_stream reply).
 */
public class SIMeetingStatistics {

    private int viewerCount;
    private int maxJoinedCount;
    private int durationConnected;
    private int tilesSent;
    private int duration;
    private boolean meetingSuccessful;
    /**
     * Created with the statistics and never replaced, so getBandwidth always returns this same
     * instance. Calls to setIn and setOut on it therefore change these statistics directly, with
     * no setter needed on the outer class.
     */
    private final Bandwidth bandwidth = new Bandwidth();

    public static class Bandwidth {
        private int in;
        private int out;

        public void setIn(int in) {
            this.in = in;
        }

        public void setOut(int out) {
            this.out = out;
        }
    }

    /**
     * Any JSONException the parser throws reaches the caller, and fields set before the throw keep
     * their new values.
     */
    public void parseStatisticsFromJson(JSONObject json) throws JSONException {
        JsonParser.parseJsonMeetingStatistics(json, this);
    }

    public boolean isMeetingSuccessful() {
        return meetingSuccessful;
    }

    public void setMeetingSuccessful(boolean meetingSuccessful) {
        this.meetingSuccessful = meetingSuccessful;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public void setMaxJoinedCount(int maxJoinedCount) {
        this.maxJoinedCount = maxJoinedCount;
    }

    public void setDurationConnected(int durationConnected) {
        this.durationConnected = durationConnected;
    }

    public void setTilesSent(int tilesSent) {
        this.tilesSent = tilesSent;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Bandwidth getBandwidth() {
        return bandwidth;
    }
}
