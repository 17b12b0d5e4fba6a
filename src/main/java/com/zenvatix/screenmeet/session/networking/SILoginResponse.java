/*
 * Hands the whole reply to JsonParser.parseJsonUser and returns that User as the response object.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.parser.JsonParser;

import org.json.JSONObject;

public class SILoginResponse extends SIResponse {
    @Override
    public Object parse(JSONObject responseObject)
    {
        User user = JsonParser.parseJsonUser(responseObject);

        return user;
    }
}
