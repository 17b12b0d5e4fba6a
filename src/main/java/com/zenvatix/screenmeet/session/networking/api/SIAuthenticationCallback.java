/*
 * Receives the signed-in, signed-up or updated user, or a failure message and status.
 */
package com.zenvatix.screenmeet.session.networking.api;

import com.zenvatix.screenmeet.model.User;

public interface SIAuthenticationCallback {
    public void success(User user);
    public void failure(String gist, int statusCode);
}
