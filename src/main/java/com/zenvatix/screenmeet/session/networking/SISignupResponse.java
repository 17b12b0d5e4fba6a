/*
 * Turns a signup reply into an SISignupStatus. An error key marks failure and records the error,
 * status and any invalidAttributes, while a success carries a User. That user comes from
 * JsonParser when the reply has a user key; otherwise it is built from the top-level email, name
 * and id with the default auth type.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.networking.api.authtype.SI_AUTH_TYPE;
import com.zenvatix.screenmeet.session.networking.api.status.SISignupStatus;
import com.zenvatix.screenmeet.session.parser.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SISignupResponse extends SIResponse {

    @Override
    public Object parse(JSONObject responseObject) {

        SISignupStatus status = new SISignupStatus();
        JSONObject signupResponse = responseObject;

        try
        {
            // Only the presence of error decides failure, as in the room-name response.
            if ( signupResponse.has( "error" ) ) {

                status.setError( signupResponse.getString( "error" ) );
                status.setStatus( signupResponse.getInt( "status" ) );

                if ( signupResponse.has( "invalidAttributes" ) )
                    status.setInvalidAttributes( signupResponse.getJSONObject( "invalidAttributes" ) );

                status.setSuccess(false);
            }
            else
            {
                status.setSuccess(true);
                // As in the Google login path, the whole reply, not its user value, is passed to
                // parseJsonUser.
                if(responseObject.has("user"))
                {
                    User user =  JsonParser.parseJsonUser(responseObject);
                    status.setUser(user);
                }
                else
                {
                    // No bearer is set on this user; only email, name, id and auth type are
                    // filled.
                    User user = new User();
                    user.setEmail(responseObject.getString("email"));
                    user.setName(responseObject.getString("name"));
                    user.setId(responseObject.getString("id"));
                    user.setAuthType(SI_AUTH_TYPE.SI_AUTH_DEFAULT.getValue());
                    status.setUser(user);
                }
            }
        }catch( JSONException e ) {
            e.printStackTrace();
        }

        return status;
    }
}
