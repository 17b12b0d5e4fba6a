package com.zenvatix.screenmeet.session.attendees;

/**
 * A family and its version (major.minor.patch), as the viewer's user agent names its browser,
 * device and OS.
 */
public class SIAttendeeVersion {
    private String family;
    private int major;
    private int minor;
    private int patch;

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
}
