/*
 * Builds the sign-up form from the fields set beforehand and posts it to user/signup on
 * AsyncTask.THREAD_POOL_EXECUTOR. This request is passed as the callback to SIAsyncTask, and the
 * reply is read as SISignupResponse. The setters must run before execute, because the form is
 * built from the fields at that moment.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.screenmeet.session.networking.asynctask.SIAsyncTask;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Posts the new account to user/signup; the affiliate code is sent only when it was set.
 */
public abstract class SISignupRequest extends SIRequest
{
    String email;
    String name;
    String password;
    String confirmPassword;
    String affiliateCode;

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword)
    {
        this.confirmPassword = confirmPassword;
    }

    public void setAffiliateCode(String affiliateCode)
    {
        this.affiliateCode = affiliateCode;
    }

    @Override
    public void execute(Context applicationContext)
    {
        super.execute(applicationContext);

        HashMap<String ,String> params = new HashMap<String, String>();
        // Email, name and both passwords go into the map even when null, since HashMap accepts
        // null values.
        params.put("email", email);
        params.put("name", name);
        params.put("password", password);
        params.put("confirm_password", confirmPassword);
        // A null affiliate code leaves the key out of the form, not sent empty.
        if (affiliateCode != null) {
            params.put("affiliate_code", affiliateCode);
        }
        try {
            // THREAD_POOL_EXECUTOR lets this post run in parallel with other AsyncTasks. A refused
            // task prints the trace and sends nothing.
            new SIAsyncTask(this, baseURL+"user/signup", "POST", params, getHeaders(), SISignupResponse.class).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

}
