package com.zenvatix.screenmeet.session.attendees;

/**
 * The attendee's user agent (browser family and version), with its device and OS.
 */
public class SIAttendeeUAInfo extends SIAttendeeVersion {
    private SIAttendeeDevice device;
    private SIAttendeeOS os;

    public SIAttendeeUAInfo() {
    }

    /**
     * Device and OS are shared with the original; nothing changes them after parsing.
     */
    public SIAttendeeUAInfo(SIAttendeeUAInfo info) {
        setFamily(info.getFamily());
        setMajor(info.getMajor());
        setMinor(info.getMinor());
        setPatch(info.getPatch());
        this.device = info.getDevice();
        this.os = info.getOs();
    }

    public SIAttendeeDevice getDevice() {
        return device;
    }

    public void setDevice(SIAttendeeDevice device) {
        this.device = device;
    }

    public SIAttendeeOS getOs() {
        return os;
    }

    public void setOs(SIAttendeeOS os) {
        this.os = os;
    }
}
