/*
 * Reads the boolean success flag from an analytics reply, yielding false when the key is absent or
 * cannot be read as a boolean.
 */
package com.zenvatix.screenmeet.session.networking;

import org.json.JSONException;
import org.json.JSONObject;

public class SIAnalyticResponse extends SIResponse {
    @Override
    public Object parse(JSONObject eventResponse) {
        Boolean success = false;
        try {
            if ( eventResponse.has( "success" ))
                success = eventResponse.getBoolean( "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }
}
