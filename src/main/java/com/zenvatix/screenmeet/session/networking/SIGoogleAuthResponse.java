/*
 * Reads the third-party sign-in reply by its action field and returns an SIGoogleStatus whose
 * success flag and user depend on that action. For exists, the user is built directly from
 * provider_data with the Google auth type. For login or new, JsonParser parses the user from the
 * result object. Any other action yields success false.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.networking.api.authtype.SI_AUTH_TYPE;
import com.zenvatix.screenmeet.session.networking.api.status.SIGoogleStatus;
import com.zenvatix.screenmeet.session.parser.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SIGoogleAuthResponse extends SIResponse {

    @Override
    public Object parse(JSONObject googleResponse) {

        SIGoogleStatus status = new SIGoogleStatus();

        try {

            // A reply without an action key is a failure with no action recorded.
            if(googleResponse.has("action")) {
                status.setAction((googleResponse.getString("action")));

                // For exists, success needs provider_data, whose email, name, external_id and
                // access_token become the user's email, name, id and bearer.
                if (googleResponse.getString("action").equalsIgnoreCase("exists")) {
                    status.setSuccess(true);
                    if (googleResponse.has("provider_data")) {
                        JSONObject providerDataJson = googleResponse.getJSONObject("provider_data");
                        User user = new User();
                        user.setEmail(providerDataJson.getString("email"));
                        user.setName(providerDataJson.getString("name"));
                        user.setId(providerDataJson.getString("external_id"));
                        user.setBearer((providerDataJson.getString("access_token")));
                        user.setAuthType(SI_AUTH_TYPE.SI_AUTH_GOOGLE.getValue());
                        status.setUser(user);
                    } else {
                        status.setSuccess(false);
                    }
                }
                //there has been action taken on an account (either a new account has been created or a login has occurred)
                else if ((googleResponse.getString("action").equalsIgnoreCase("login")) ||
                        (googleResponse.getString("action").equalsIgnoreCase("new"))) {
                    status.setSuccess(true);
                    // Success also needs result to contain a user key, and the whole result
                    // object, not its user value, is passed to parseJsonUser.
                    if (googleResponse.has("result")) {
                        JSONObject resultJson = googleResponse.getJSONObject("result");
                        if (resultJson.has("user")) {
                            User user = JsonParser.parseJsonUser(resultJson);
                            status.setUser(user);
                        } else {
                            status.setSuccess(false);
                        }
                    } else {
                        status.setSuccess(false);
                    }
                }
                //unrecognised action
                else
                {
                    status.setSuccess(false);
                }
            }
            else
            {
                status.setSuccess(false);
            }
        } catch( JSONException e ) {
            e.printStackTrace();
        }

        return status;
    }

}
