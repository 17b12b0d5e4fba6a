/*
 * Treats any parsed JSON reply as success, returning true for a non-null object and false
 * otherwise.
 */
package com.zenvatix.screenmeet.session.networking;

import org.json.JSONObject;

public class SICanUseGooglePlayStoreResponse extends SIResponse {
    @Override
    public Object parse(JSONObject responseObject) {
        if ( responseObject != null ) {
            return true;
        } else {
            return false;
        }
    }
}
