package com.zenvatix.screenmeet.session.networking.api;

/**
 * Reports that setting the room name succeeded, or the failure message and status.
 */
public interface SISetRoomNameCallback {
    public void success();
    public void failure(String gist, int statusCode);
}
