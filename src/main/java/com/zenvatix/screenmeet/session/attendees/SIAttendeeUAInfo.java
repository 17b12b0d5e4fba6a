package com.zenvatix.screenmeet.session.attendees;

/**
 * The attendee's user agent (browser family and version), with its device and OS.
 */
public class SIAttendeeUAInfo {
    private String family;
    private int major;
    private int minor;
    private int patch;
    private SIAttendeeDevice device;
    private SIAttendeeOS os;

    public SIAttendeeUAInfo() {
    }

    /**
     * Device and OS are shared with the original; nothing changes them after parsing.
     */
    public SIAttendeeUAInfo(SIAttendeeUAInfo info) {
        this.family = info.getFamily();
        this.major = info.getMajor();
        this.minor = info.getMinor();
        this.patch = info.getPatch();
        this.device = info.getDevice();
        this.os = info.getOs();
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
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
