/*
 * Plain data holder for the connection details of one endpoint: host and room identifiers, server
 * and instance ids, a socket address, host credentials and three Firebase location strings. It has
 * no logic; every field is a String that starts as null until a constructor or setter assigns it.
 * Instances are stored through the EndpointInfoDao that DaoSession registers for this class.
 */
package com.zenvatix.screenmeet.model;

public class EndpointInfo {

    /**
     * Set on its own by the one-argument constructor, which leaves every other field null.
     */
    private String id;

    private String hostId;
    private String roomName;
    private String instanceId;
    private String serverId;
    private String socketURL;
    private String hostAuthToken;
    private String hostClientId;

    /**
     * The three firebase fields are independent strings; nothing here builds one from another.
     */
    private String firebaseURL;
    private String firebaseRoom;
    private String firebaseChat;

    /**
     * Leaves all eleven fields null, for code that fills them in through the setters.
     */
    public EndpointInfo() {
    }

    public EndpointInfo(String id) {
        this.id = id;
    }

    /**
     * The parameter order differs from the field order because id comes eighth, after
     * hostClientId. For example, new EndpointInfo(h, r, i, s, u, t, c, key, fu, fr, fc) stores key
     * in id.
     */
    public EndpointInfo(String hostId, String roomName, String instanceId, String serverId, String socketURL, String hostAuthToken, String hostClientId, String id, String firebaseURL, String firebaseRoom, String firebaseChat) {
        this.hostId = hostId;
        this.roomName = roomName;
        this.instanceId = instanceId;
        this.serverId = serverId;
        this.socketURL = socketURL;
        this.hostAuthToken = hostAuthToken;
        this.hostClientId = hostClientId;
        this.id = id;
        this.firebaseURL = firebaseURL;
        this.firebaseRoom = firebaseRoom;
        this.firebaseChat = firebaseChat;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSocketURL() {
        return socketURL;
    }

    public void setSocketURL(String socketURL) {
        this.socketURL = socketURL;
    }

    public String getHostAuthToken() {
        return hostAuthToken;
    }

    public void setHostAuthToken(String hostAuthToken) {
        this.hostAuthToken = hostAuthToken;
    }

    public String getHostClientId() {
        return hostClientId;
    }

    public void setHostClientId(String hostClientId) {
        this.hostClientId = hostClientId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirebaseURL() {
        return firebaseURL;
    }

    public void setFirebaseURL(String firebaseURL) {
        this.firebaseURL = firebaseURL;
    }

    public String getFirebaseRoom() {
        return firebaseRoom;
    }

    public void setFirebaseRoom(String firebaseRoom) {
        this.firebaseRoom = firebaseRoom;
    }

    public String getFirebaseChat() {
        return firebaseChat;
    }

    public void setFirebaseChat(String firebaseChat) {
        this.firebaseChat = firebaseChat;
    }
}
