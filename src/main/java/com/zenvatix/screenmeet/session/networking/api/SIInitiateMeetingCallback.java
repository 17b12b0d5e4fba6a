package com.zenvatix.screenmeet.session.networking.api;

/**
 * Receives success of endpoint discovery, or its failure message and status code.
 */
public interface SIInitiateMeetingCallback {
    public void success();
    public void failure(String gist, int statusCode);
}
