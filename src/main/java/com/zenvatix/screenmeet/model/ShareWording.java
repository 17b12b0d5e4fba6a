package com.zenvatix.screenmeet.model;

/**
 * The invitation texts the server wrote for the user's room, and the room's link.
 */
public class ShareWording {

    private String emailSubject;
    private String emailBody;
    private String sms;
    private String url;

    public ShareWording() {
    }

    public ShareWording(String emailSubject, String emailBody, String sms, String url) {
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.sms = sms;
        this.url = url;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The link as shown on screen: the url without its scheme and without its query, so a
     * password added to the url is not shown on the shared screen. "https://host/room?pw=x"
     * gives "host/room".
     */
    public String getButtonURL() {
        if (url == null) {
            return "";
        }
        String link = url;
        int scheme = link.indexOf("://");
        if (scheme >= 0) {
            link = link.substring(scheme + 3);
        }
        int query = link.indexOf('?');
        return query >= 0 ? link.substring(0, query) : link;
    }

    /**
     * The part of the shown link before the room name, up to and including the last slash:
     * "https://host/room" gives "host/".
     */
    public String getRoomDomain() {
        String link = getButtonURL();
        return link.substring(0, link.lastIndexOf('/') + 1);
    }
}
