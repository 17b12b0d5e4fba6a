/*
 * Plain data holder for one row of settings: image quality, room name and description, a password
 * with its protection and URL options, a usage-statistics opt-in, a viewer-name prompt flag and an
 * install referrer string. Every field uses a boxed type, so each can be null to mean unset, and
 * callers must check for null before unboxing. It is stored through SettingsDao and is one of the
 * two entities that DaoMaster's production helper carries across a schema upgrade.
 */
package com.zenvatix.screenmeet.model;

public class Settings {

    /**
     * Long key. The one-argument constructor sets only this and leaves the ten other fields null.
     */
    private Long id;
    /**
     * An Integer rather than an int, so null is distinct from 0; auto-unboxing a null here throws
     * NullPointerException.
     */
    private Integer imageQuality;
    private String roomName;
    private String roomDescription;
    /**
     * Set independently of passwordProtected, so a password can be present while that flag is
     * false or null.
     */
    private String password;
    private Boolean passwordProtected;
    private Boolean sendUsageStatistic;
    private Boolean askForViewerName;
    private Boolean automaticallyChangePassword;
    private Boolean addPasswordToURL;
    private String installReferrer;

    public Settings() {
    }

    public Settings(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the field order exactly, with id first and installReferrer last. For
     * example, new Settings(1L, 80, ...) sets id to 1 and imageQuality to 80.
     */
    public Settings(Long id, Integer imageQuality, String roomName, String roomDescription, String password, Boolean passwordProtected, Boolean sendUsageStatistic, Boolean askForViewerName, Boolean automaticallyChangePassword, Boolean addPasswordToURL, String installReferrer) {
        this.id = id;
        this.imageQuality = imageQuality;
        this.roomName = roomName;
        this.roomDescription = roomDescription;
        this.password = password;
        this.passwordProtected = passwordProtected;
        this.sendUsageStatistic = sendUsageStatistic;
        this.askForViewerName = askForViewerName;
        this.automaticallyChangePassword = automaticallyChangePassword;
        this.addPasswordToURL = addPasswordToURL;
        this.installReferrer = installReferrer;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(Integer imageQuality) {
        this.imageQuality = imageQuality;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The Boolean getters return the boxed value as stored, so a null comes back unchanged rather
     * than as false.
     */
    public Boolean getPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(Boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public Boolean getSendUsageStatistic() {
        return sendUsageStatistic;
    }

    public void setSendUsageStatistic(Boolean sendUsageStatistic) {
        this.sendUsageStatistic = sendUsageStatistic;
    }

    public Boolean getAskForViewerName() {
        return askForViewerName;
    }

    public void setAskForViewerName(Boolean askForViewerName) {
        this.askForViewerName = askForViewerName;
    }

    public Boolean getAutomaticallyChangePassword() {
        return automaticallyChangePassword;
    }

    public void setAutomaticallyChangePassword(Boolean automaticallyChangePassword) {
        this.automaticallyChangePassword = automaticallyChangePassword;
    }

    public Boolean getAddPasswordToURL() {
        return addPasswordToURL;
    }

    public void setAddPasswordToURL(Boolean addPasswordToURL) {
        this.addPasswordToURL = addPasswordToURL;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public void setInstallReferrer(String installReferrer) {
        this.installReferrer = installReferrer;
    }
}
