/*
 * Posts the changed email and name to user/update on the executor the caller passes. This request
 * is the SIAsyncTask callback, and the reply is read with SISignupResponse, as for a sign-up. Call
 * the setters first, because the body is built from the fields when executeOnExecutor runs.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Posts the stored user's new email and name to user/update, and the password pair only when
 * set. The answer is read like a sign-up.
 */
public abstract class SIUpdateProfileRequest extends SIRequest {

    String email;
    String name;
    String password;
    String confirmPassword;

    public void setEmail( String email )
    {
        this.email = email;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public void setConfirmPassword( String confirmPassword )
    {
        this.confirmPassword = confirmPassword;
    }

    public void executeOnExecutor( Context context, ExecutorService executorService )
    {
        super.execute(context);

        HashMap<String ,String> content = new HashMap<String, String>();
        content.put( "email", email );
        content.put( "name", name );
        // The password and its confirmation are checked separately, so setting only one sends only
        // that one.
        if ( password != null ) {
            content.put( "password", password );
        }
        if ( confirmPassword != null ) {
            content.put( "confirm_password", confirmPassword );
        }

        // A null executor sends nothing, although super.execute has run.
        if ( executorService != null ) {
            try {
                // A refused task prints its stack trace and sends nothing.
                new SIAsyncTask ( this, baseURL+"user/update", "POST", content, getHeaders(), SISignupResponse.class )
                        .executeOnExecutor( executorService );
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
            }
        }
    }

}
