/*
 * Holds one analytics event row with four nullable fields; EventDao reads and writes it. The full
 * constructor's argument order is the column order that EventDao uses.
 */
package com.zenvatix.screenmeet.model;

/**
 * An analytics event waiting to be sent. attributes holds the event's attribute map as JSON text.
 */
public class Event {

    private String eventName;
    private String cid;
    private String attributes;
    /**
     * Boxed, so a missing time stays null rather than becoming 0, matching how EventDao reads a
     * NULL column.
     */
    private Long timestamp;

    public Event() {
    }

    public Event(String eventName, String cid, String attributes, Long timestamp) {
        this.eventName = eventName;
        this.cid = cid;
        this.attributes = attributes;
        this.timestamp = timestamp;
    }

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

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
