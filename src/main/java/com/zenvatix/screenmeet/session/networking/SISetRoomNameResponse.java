/*
 * Builds an SISetRoomNameStatus. A reply containing error is a failure that carries its error
 * text, status code and any invalidAttributes, and every other reply is a success.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.session.networking.api.status.SISetRoomNameStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SISetRoomNameResponse extends SIResponse {
    @Override
    public Object parse(JSONObject setRoomNameResponse) {
        SISetRoomNameStatus status = new SISetRoomNameStatus();

        try
        {
            // Only the presence of the error key decides the outcome; its value is not inspected
            // for this choice.
            if ( setRoomNameResponse.has( "error" ) ) {

                status.setError( setRoomNameResponse.getString( "error" ) );
                status.setStatus( setRoomNameResponse.getInt( "status" ) );

                if ( setRoomNameResponse.has( "invalidAttributes" ) )
                    status.setInvalidAttributes( setRoomNameResponse.getJSONObject( "invalidAttributes" ) );

                status.setSuccess(false);
            } else {
                status.setSuccess(true);
            }
        } catch( JSONException e ) {
            e.printStackTrace();
        }

        return status;
    }
}
