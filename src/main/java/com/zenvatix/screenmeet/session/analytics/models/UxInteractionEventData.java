/*
 * Adds a tutorial flag to a UI event; the constructor unboxes its Boolean argument into the
 * primitive field, so passing null throws a NullPointerException.
 */
package com.zenvatix.screenmeet.session.analytics.models;

import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;

public class UxInteractionEventData extends UxEventData {

    protected boolean tutorial;

    public UxInteractionEventData(SIAnalyticEventType uxEventType, String action, String controlName, Boolean tutorial) {
        super(uxEventType, action, controlName);
        this.tutorial = tutorial;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }
}
