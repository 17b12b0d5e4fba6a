/*
 * Callback pair delivering a User on success, or a message and status code.
 */
package com.zenvatix.screenmeet.session.networking.api;

import com.zenvatix.screenmeet.model.User;

public interface SIBuyPlanCallback {
    public void success(User user);
    public void failure(String gist, int statusCode);
}
