/*
 * On a worker thread, gets the push token and registers it with Intercom, then stores whether this
 * worked under "sentTokenToServer". In both cases it then broadcasts "registrationComplete"
 * locally.
 */
package com.zenvatix.screenmeet.utilities.pushnotifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.intercom.android.sdk.Intercom;
import push.PushTokenProvider;

/**
 * Fetches this install's push token, hands it to Intercom, records the outcome under
 * "sentTokenToServer" and broadcasts "registrationComplete" (SIPushNotificationsCenter listens).
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = PushTokenProvider.getToken(this);
            Intercom.client().registerPushToken(token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.e("SI", "push registration failed", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent after both success and failure, so a listener waiting for this broadcast always
        // gets it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
