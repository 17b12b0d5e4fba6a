package com.zenvatix.screenmeet.session.networking.api;

/**
 * Success or failure with no details; used for analytics, Google Play checks and plan activation.
 */
public interface SISimpleCallback {
    void success();
    void failure();
}
