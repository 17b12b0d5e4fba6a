/*
 * Receives a Google sign-in's user with the server's action string, or a failure message.
 */
package com.zenvatix.screenmeet.session.networking.api;

import com.zenvatix.screenmeet.model.User;

public interface SIGoogleAuthenticationCallback {
    public void success(User user, String action);
    public void failure(String gist);
}
