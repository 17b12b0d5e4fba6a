/*
 * Reports socket outcomes: a JSON reply, failure messages, or a reconnect request.
 */
package com.zenvatix.screenmeet.session.socket;

import org.json.JSONObject;

public interface SISocketCallback {

    void onSuccess(JSONObject object);
    void onFailure(String message);
    void onConnectionFailure(String message);
    void onShouldReconnect();
}
