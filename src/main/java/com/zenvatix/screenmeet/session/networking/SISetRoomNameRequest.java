/*
 * Sets the user's room name by POSTing it as room_id to user/setRoomName on an executor the caller
 * supplies. SISetRoomNameResponse turns the reply into a status.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public abstract class SISetRoomNameRequest extends SIRequest {

    /**
     * Read only when executeOnExecutor builds the body, so set it first; an unset name goes into
     * the map as null.
     */
    String  roomName;


    public void executeOnExecutor( Context context, ExecutorService executorService )
    {
        super.execute(context);

        HashMap<String ,String> content = new HashMap<String, String>();
        content.put( "room_id", roomName );

        if ( executorService != null ) {
            try {
                new SIAsyncTask ( this, baseURL+"user/setRoomName", "POST", content, getHeaders(), SISetRoomNameResponse.class )
                        .executeOnExecutor( executorService );
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
            }
        }
    }


    public String getRoomName()
    {
        return roomName;
    }

    public void setRoomName( String roomName )
    {
        this.roomName = roomName;
    }

}
