package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.session.networking.api.status.SISetRoomNameStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presence of "error" alone marks a failure, and "status" is then required. If status is
 * missing, the parse throws before setSuccess runs. Any body without "error" counts as success.
 */
public class SISetRoomNameResponse extends SIResponse {
    @Override
    public Object parse(JSONObject setRoomNameResposne) {
        SISetRoomNameStatus status = new SISetRoomNameStatus();

        try
        {
            if ( setRoomNameResposne.has( "error" ) ) {

                status.setError( setRoomNameResposne.getString( "error" ) );
                status.setStatus( setRoomNameResposne.getInt( "status" ) );

                if ( setRoomNameResposne.has( "invalidAttributes" ) )
                    status.setInvalidAttributes( setRoomNameResposne.getJSONObject( "invalidAttributes" ) );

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
