/*
 * Models one session attendee with identity, contact, latency and device fields, and is Parcelable
 * so it can travel in intent bundles. A parcel carries only the name, email, access token, id and
 * observed flag, while the copy constructor carries more. Equality rests on the id alone.
 */
package com.zenvatix.screenmeet.session.attendees;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model object for session attendees
 */
public class SIAttendee implements Parcelable {
    private String name;
    private String email;
    private String accessToken;
    private String id;

    private Boolean isObserved = false;

    SIAttendeeUAInfo uiInfo;
    SIAttendeeViewPort viewPort;

    private float latency;

    /**
     * Set only through its setter; neither the parcel nor the copy constructor carries it.
     */
    private String ipAddress;


    public SIAttendee() {
    }

    /**
     * Restores an attendee from a parcel
     */
    private SIAttendee(Parcel in) {
        // Reads must follow the order of writeToParcel. Latency, uiInfo, viewPort and ipAddress
        // are not in the parcel, so a restored attendee has latency 0 and those references null.
        name = in.readString();
        email = in.readString();
        accessToken = in.readString();
        id = in.readString();
        isObserved = in.readByte() != 0;
    }

    /**
     * Copies the five parcelled fields plus latency, and builds new info and viewport objects from
     * the source's when they are present, so the copy holds its own instances of those two;
     * ipAddress is left null.
     */
    public SIAttendee(SIAttendee user) {
        this.name = user.getName();
        this.email = user.getEmail();
        this.accessToken = user.getAccessToken();
        this.id = user.getId();
        this.isObserved = user.getIsObserved();
        this.latency = user.getLatency();

        if (user.getUiInfo() != null)
            this.uiInfo = new SIAttendeeUAInfo(user.getUiInfo());

        if (user.getViewPort() != null)
            this.viewPort = new SIAttendeeViewPort(user.getViewPort());
    }

    @Override
    public boolean equals(Object o2) {
        // Equality is the id compared ignoring case, so ids "AB12" and "ab12" match even when the
        // names differ. The viewers list relies on it for duplicate checks and removal, and
        // latency updates use it to find stored attendees.
        SIAttendee other = (SIAttendee) o2;
        return id.equalsIgnoreCase(other.getId());
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.accessToken);
        dest.writeString(this.id);
        // The flag is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (this.isObserved ? 1 : 0));
    }

    /**
     * Attendee name
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Attendee name
     *
     * @param name - String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * email
     *
     * @return String
     */
    public String getEmail() {
        return email;
    }

    /**
     * email
     *
     * @param email String
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * access token
     *
     * @return String
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * access token
     *
     * @param accessToken String
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * id
     *
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * id
     *
     * @param id String
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * if attendee is under observation
     *
     * @return Boolean
     */
    public Boolean getIsObserved() {
        return isObserved;
    }

    /**
     * if attendee is under observation
     *
     * @param isObserved Boolean
     */
    public void setIsObserved(Boolean isObserved) {
        this.isObserved = isObserved;
    }


    public SIAttendeeUAInfo getUiInfo() {
        return uiInfo;
    }

    public void setUiInfo(SIAttendeeUAInfo uiInfo) {
        this.uiInfo = uiInfo;
    }

    public SIAttendeeViewPort getViewPort() {
        return viewPort;
    }

    public void setViewPort(SIAttendeeViewPort viewPort) {
        this.viewPort = viewPort;
    }

    public float getLatency() {
        return latency;
    }

    public void setLatency(float latency) {
        this.latency = latency;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public static final Parcelable.Creator<SIAttendee> CREATOR
            = new Parcelable.Creator<SIAttendee>() {
        // Rebuilds through the private parcel constructor, so receivers get only the parcelled
        // fields.
        public SIAttendee createFromParcel(Parcel in) {
            return new SIAttendee(in);
        }

        public SIAttendee[] newArray(int size) {
            return new SIAttendee[size];
        }
    };
}
