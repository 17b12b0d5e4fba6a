/*
 * Holds one row of the USAGE table as a plain bean: UsageDao builds it from a cursor through the
 * five-argument constructor, refreshes it through the setters, and reads the getters to bind an
 * insert or update. Every field is boxed, so null stands for a NULL column.
 */
package com.zenvatix.screenmeet.model;

/**
 * Meeting credits of a usage-based plan.
 */
public class Usage {

    /**
     * Null until the row is inserted; UsageDao then sets it to the SQLite row id.
     */
    private Long id;
    private Integer meetingCredit;
    private Integer meetingResetMax;
    private String createdAt;
    private String updatedAt;

    public Usage() {
    }

    /**
     * Arguments follow the column order of UsageDao.Properties, ordinals 0 to 4.
     */
    public Usage(Long id, Integer meetingCredit, Integer meetingResetMax, String createdAt, String updatedAt) {
        this.id = id;
        this.meetingCredit = meetingCredit;
        this.meetingResetMax = meetingResetMax;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMeetingCredit() {
        return meetingCredit;
    }

    public void setMeetingCredit(Integer meetingCredit) {
        this.meetingCredit = meetingCredit;
    }

    public Integer getMeetingResetMax() {
        return meetingResetMax;
    }

    public void setMeetingResetMax(Integer meetingResetMax) {
        this.meetingResetMax = meetingResetMax;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
