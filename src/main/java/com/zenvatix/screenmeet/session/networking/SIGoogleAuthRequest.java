/*
 * Exchanges a Google token for a session by POSTing provider=google, with the token as code, to
 * auth/thirdParty on the AsyncTask thread pool with the standard headers. SIGoogleAuthResponse
 * turns the reply into an SIGoogleStatus. setGoogleToken must be called before execute, because
 * the token is read only when the parameters are built.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public abstract class SIGoogleAuthRequest extends SIRequest {

    String googleToken = null;

    public String getGoogleToken()
    {
        return googleToken;
    }

    public void setGoogleToken( String googleToken )
    {
        this.googleToken = googleToken;
    }

    @Override
    public void execute(Context applicationContext) {
        super.execute(applicationContext);

        HashMap<String ,String> headers = getHeaders();
        HashMap<String ,String> params = new HashMap<String ,String>();
        params.put("provider", "google");
        params.put("code", googleToken);
        try {
            new SIAsyncTask(this, baseURL+"auth/thirdParty", "POST", params, headers ,SIGoogleAuthResponse.class).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }

    }

}
