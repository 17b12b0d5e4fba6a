/*
 * Holds a Firebase record's id and socket URL; the no-argument constructor and setters let
 * snapshot.getValue build it from the stored data.
 */
package com.zenvatix.screenmeet.session.networking.firebase;

public class SIFirebaseItem  {

    String id;
    String socket_url;

    public SIFirebaseItem() {
    }

    public SIFirebaseItem(String id, String socket_url) {
        this.id = id;
        this.socket_url = socket_url;
    }

    public String getId() { return id; }
    public String getSocketUrl() { return socket_url; }

    public void setId(String id) {
        this.id = id;
    }

    public void setSocket_url(String socket_url) {
        this.socket_url = socket_url;
    }
}
