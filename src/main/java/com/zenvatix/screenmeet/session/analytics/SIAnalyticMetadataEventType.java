/*
 * Lists the metadata sections the builder can attach, each paired with a fixed integer from 0 to 8
 * returned by value(); build switches on the constant itself, not on this number.
 */
package com.zenvatix.screenmeet.session.analytics;

public enum SIAnalyticMetadataEventType {

    SI_METADATA_APP(0),
    SI_ANALYTIC_STATE(1),
    SI_METADATA_SYSTEM(2),
    SI_METADATA_USER(3),
    SI_METADATA_UI_ACTION(4),
    SI_METADATA_MEETING(5),
    SI_METADATA_MEETING_STATS(6),
    SI_METADATA_ATTENDEE(7),
    SI_METADATA_MARKETING(8);

    private final int value;
    private SIAnalyticMetadataEventType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
