/*
 * Copies the email subject and body, the sms text and the url from the invite-text reply into a
 * ShareWording.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.model.ShareWording;

import org.json.JSONException;
import org.json.JSONObject;

public class SIShareWordingResponse extends SIResponse {

    @Override
    public Object parse(JSONObject responseObject) {
        ShareWording wording = new ShareWording();

        // A missing key stops copying at that field, and the partly filled ShareWording is still
        // returned rather than null.
        try {
            JSONObject email = (JSONObject) responseObject.get("email");
            wording.setEmailSubject((String) email.get("subject"));
            wording.setEmailBody((String) email.get("body"));
            wording.setSms((String) responseObject.get("sms"));
            wording.setUrl((String) responseObject.get("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return wording;
    }
}
