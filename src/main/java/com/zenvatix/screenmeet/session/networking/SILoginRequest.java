/*
 * Logs a user in, or reloads the current user, by POSTing an empty body to user/me on the
 * AsyncTask thread pool. SILoginResponse parses the reply into a User.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public abstract class SILoginRequest extends SIRequest
{
    String name = null;
    String password = null;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }


    @Override
    public void execute(Context applicationContext)
    {
        super.execute(applicationContext);

        HashMap<String, String> basicAuthHeader = new HashMap<String ,String>();
        HashMap<String ,String> params;
        // With both name and password set, the only header is HTTP Basic auth over name:password,
        // Base64-encoded without line breaks; for example, a and b give Basic YTpi. Otherwise the
        // standard headers, which carry any stored bearer token, are used, and the client-app
        // header is then included too.
        if((name != null) && (password != null))
        {
            String basicAuth = "Basic " + Base64.encodeToString((name + ":" + password).getBytes(), Base64.NO_WRAP);
            basicAuthHeader.put("Authorization", basicAuth);
            params = new HashMap<String, String>();
        }
        else
        {
            basicAuthHeader = getHeaders();
            params = new HashMap<String, String>();
        }
        try {
            new SIAsyncTask(this, baseURL+"user/me", "POST", params,  basicAuthHeader , SILoginResponse.class).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }

    }

}
