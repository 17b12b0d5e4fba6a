package com.zenvatix.screenmeet.session.analytics;

import java.util.HashMap;

/**
 * One analytics event: its name, the installation id (cid), when it was sent, and the attribute
 * sections the builder added ("app", "user", ...).
 */
public class SIAnalyticEvent {

    private String eventName;
    private String cid;
    private Long timestamp;
    private HashMap<String, Object> attributes = new HashMap<>();

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /** Never null: the builder adds its sections to this map. */
    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, Object> attributes) {
        this.attributes = attributes != null ? attributes : new HashMap<String, Object>();
    }

    /**
     * The event as it is posted: the attribute sections with "event", "cid" and "timestamp" beside
     * them, as the meeting request sends "cid" beside its sections.
     */
    public HashMap<String, Object> serializeToMap() {
        HashMap<String, Object> map = new HashMap<>(attributes);
        map.put("event", eventName);
        map.put("cid", cid);
        map.put("timestamp", timestamp);
        return map;
    }
}
