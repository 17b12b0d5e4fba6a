/*
 * Callback pair delivering a billing IabResult on success, or a message and status code.
 */
package com.zenvatix.screenmeet.session.networking.api;

import com.zenvatix.screenmeet.session.store.billing.IabResult;

public interface SIGooglePlansCallback {
    public void success(IabResult result);
    public void failure(String gist, int statusCode);
}
