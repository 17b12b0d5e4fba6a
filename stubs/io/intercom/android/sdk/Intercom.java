// Stand-in for the Intercom messaging client: keeps the registered user and push token in memory, no network.
package io.intercom.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";
    private static final Intercom INSTANCE = new Intercom();

    private volatile Registration registration;
    private volatile String pushToken;

    public static void initialize(Application application, String apiKey, String appId) {
        Log.i(TAG, "initialized for app " + appId);
    }

    public static Intercom client() {
        return INSTANCE;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    /**
     * Forgets the identified user; the device's push token stays.
     */
    public void reset() {
        registration = null;
    }

    /**
     * No push message of this client ever arrives here, so there is nothing to open.
     */
    public boolean openGCMMessage(Intent intent) {
        return false;
    }

    public void registerPushToken(String token) {
        pushToken = token;
    }

    public Registration getRegistration() {
        return registration;
    }

    public String getPushToken() {
        return pushToken;
    }
}
