/*
 * Holds one UI analytics event as an event type, an action and a control name, such as the "click"
 * on "ViewersListKickButton" sent by the attendees list. The constructor sets all three and
 * setters can replace them; they are protected so subclasses read them directly.
 */
package com.zenvatix.screenmeet.session.analytics.models;

import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;

public class UxEventData {

    protected SIAnalyticEventType uxEventType;
    protected String action;
    protected String controlName;

    public UxEventData(SIAnalyticEventType uxEventType, String action, String controlName) {
        this.uxEventType = uxEventType;
        this.action = action;
        this.controlName = controlName;
    }

    public SIAnalyticEventType getUxEventType() {
        return uxEventType;
    }

    public void setUxEventType(SIAnalyticEventType uxEventType) {
        this.uxEventType = uxEventType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }
}
