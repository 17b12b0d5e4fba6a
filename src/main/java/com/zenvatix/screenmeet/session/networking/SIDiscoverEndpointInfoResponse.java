/*
 * Maps the meeting/initiate reply onto an EndpointInfo: eight top-level strings, plus chat, base
 * and room from the nested fb_ref object.
 */
package com.zenvatix.screenmeet.session.networking;

import com.zenvatix.screenmeet.model.EndpointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SIDiscoverEndpointInfoResponse extends SIResponse {

    @Override
    public Object parse(JSONObject endpointInfo) {

        EndpointInfo endpoint = new EndpointInfo();

        try
        {
            endpoint.setId( endpointInfo.getString("id") );
            endpoint.setHostClientId( endpointInfo.getString( "host_client_id" ) );
            endpoint.setInstanceId( endpointInfo.getString( "instance_id" ) );
            endpoint.setServerId( endpointInfo.getString( "server_id" ) );
            endpoint.setRoomName(endpointInfo.getString( "room_name" ));
            endpoint.setSocketURL( endpointInfo.getString( "socket_url" ) );
            endpoint.setHostAuthToken( endpointInfo.getString( "host_auth_token" ) );
            endpoint.setHostId( endpointInfo.getString( "host_id" ) );

            // Any key missing here or above throws JSONException, and the partly filled endpoint
            // is dropped in favour of null.
            JSONObject firebaseInfo = endpointInfo.getJSONObject( "fb_ref" );
            // Unlike getString above, get with a cast does not convert non-string values, so these
            // three must arrive as JSON strings.
            endpoint.setFirebaseChat((String)firebaseInfo.get( "chat" ));
            endpoint.setFirebaseURL((String)firebaseInfo.get( "base" ));
            endpoint.setFirebaseRoom((String)firebaseInfo.get( "room" ));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return endpoint;
    }
}
