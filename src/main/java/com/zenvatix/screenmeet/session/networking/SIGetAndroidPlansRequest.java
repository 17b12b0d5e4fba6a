/*
 * Fetches the available subscription plans with a GET to subscription/getAndroidPlans on an
 * executor the caller supplies. SIGetAndroidPlansResponse turns the reply into a list of Plan
 * objects for the subclass's onResponse.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public abstract class SIGetAndroidPlansRequest extends SIRequest {

    public void executeOnExecutor( Context context, ExecutorService executorService )
    {
        super.execute(context);

        HashMap<String ,String> content = new HashMap<String, String>();

        // A null executor skips the request entirely, after the base URL has already been
        // resolved.
        if ( executorService != null ) {
            try {
                new SIAsyncTask ( this, baseURL+"subscription/getAndroidPlans", "GET", content, getHeaders(), SIGetAndroidPlansResponse.class )
                        .executeOnExecutor( executorService );
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
            }
        }
    }


}
