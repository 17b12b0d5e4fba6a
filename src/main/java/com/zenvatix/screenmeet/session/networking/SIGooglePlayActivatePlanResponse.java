/*
 * Reports activation as true whenever a JSON reply object was parsed, and false when it is null.
 */
package com.zenvatix.screenmeet.session.networking;

import org.json.JSONObject;

public class SIGooglePlayActivatePlanResponse extends SIResponse {
    @Override
    public Object parse(JSONObject responseObject) {
        if ( responseObject != null ) {
            return true;
        } else {
            return false;
        }
    }
}
