package com.zenvatix.screenmeet.session.networking.api;

import com.zenvatix.screenmeet.model.ShareWording;

/**
 * Receives the fetched share wording, which may be null, or the failure message and status.
 */
public interface SIShareWordingCallback {
    void success(ShareWording shareWording);
    void failure(String gist, int statusCode);
}
