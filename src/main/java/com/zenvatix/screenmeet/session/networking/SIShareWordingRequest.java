/*
 * Requests invitation text by POSTing to user/getInviteText on an executor the caller supplies,
 * with options taken from the shared ProjectionSession settings. SIShareWordingResponse parses the
 * email, SMS and URL wording.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;

import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public abstract class SIShareWordingRequest extends SIRequest {

    String          hostClientId;

    public void executeOnExecutor( Context context, ExecutorService executorService )
    {
        super.execute(context);

        HashMap<String ,String> content = new HashMap<String, String>();
        // Put unconditionally, so every request asks for wording without audio.
        content.put("provideaudio", "false");

        ProjectionSession session = ProjectionSession.sharedSession();
        // The password and addtourl are sent only when the session is password protected and the
        // add-to-URL option is on. addtourl is therefore always the string true.
        if ( session.settings.getAddPasswwordToURL() && session.settings.getPasswordProtected() ) {
            content.put( "password", session.settings.getPassword() );
            content.put( "addtourl", session.settings.getAddPasswwordToURL() + "" );
        }

        if ( executorService != null ) {
            try {
                new SIAsyncTask ( this, baseURL+"user/getInviteText", "POST", content, getHeaders(), SIShareWordingResponse.class )
                        .executeOnExecutor( executorService );
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
            }
        }
    }

}
