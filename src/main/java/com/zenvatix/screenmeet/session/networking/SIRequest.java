/*
 * Base class for these requests. execute resolves the base URL from a string resource and must run
 * before a subclass builds its endpoint URL, and getHeaders assembles the shared headers.
 * Subclasses implement onResponse and onFailure to receive results.
 */
package com.zenvatix.screenmeet.session.networking;

import android.content.Context;
import android.util.Log;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.database.SIDaoSession;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SIRequest {

    protected String baseURL;

    public void execute(Context applicationContext) {
        baseURL = applicationContext.getResources().getString(R.string.base_url);
        Log.v("REQUEST", "baseURL "+baseURL);
    }

    /**
     * Builds a new map on each call, so callers may add entries. Authorization is included only
     * when a stored user exists, while client-app is always added.
     */
    public HashMap<String ,String> getHeaders() {
        HashMap<String ,String> headers = new HashMap<String ,String>();
        addAuthHeader(headers);
        addClientAppHeader(headers);
        return headers;
    }

    private void addClientAppHeader(HashMap<String ,String> headers) {
        String clientApp = "android;screenmeet-android;1.2.287";
        headers.put("client-app", clientApp);
    }

    private void addAuthHeader(HashMap<String ,String> headers) {
        // Only the first loaded user's bearer is used, and with no stored users no Authorization
        // header is added.
        ArrayList<User> users = (ArrayList<User>) SIDaoSession.sharedSession().getUserDao().loadAll();
        if( users.size() > 0)
        {
            User user = users.get(0);
            String bearer = user.getBearer();
            String bearerToken = "Bearer " + bearer;
            headers.put("Authorization", bearerToken);
        }
    }

    public abstract void onResponse(Object response);
    public abstract void onFailure(String code, int responseCode);

}
