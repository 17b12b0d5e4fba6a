/*
 * Singleton that handles two push-related jobs. It registers the signed-in user with the Intercom
 * client or resets that user. For GCM it registers a local-broadcast receiver that logs whether a
 * token was sent, judged by a shared-preferences flag. registerGCM and unregisterGCM keep
 * isReceiverRegistered in step, so a repeated register does nothing. checkPlayServices reports
 * whether Google Play services are usable, and shows the library's error dialog when the user can
 * fix the problem.
 */
package com.zenvatix.screenmeet.utilities.pushnotifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenvatix.screenmeet.model.User;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class, provide connection to the GCM service
 */

public class SIPushNotificationsCenter {

    /**
     * Request code passed to the error dialog, so the activity's result callback can recognise its
     * reply.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Stops the same receiver from being registered twice.
     */
    private boolean isReceiverRegistered = false;

    private static class Holder {
        static final SIPushNotificationsCenter INSTANCE = new SIPushNotificationsCenter();
    }

    /**
     * Returns the lazily created shared instance; the public constructor can still create separate
     * ones.
     */
    public static SIPushNotificationsCenter defaultCeneter() {
        return SIPushNotificationsCenter.Holder.INSTANCE;
    }

    /**
     * Registers the user as an identified Intercom user, with the user's id as the user id and
     * email and name as attributes.
     */
    public void subscribeWithId(User user) {

        Registration registration = Registration.create();

        Map<String, Object> userAttributes = new HashMap<>();
        userAttributes.put("email", user.getEmail());
        userAttributes.put("name", user.getName());

        registration.withUserId(user.getId());
        registration.withUserAttributes(userAttributes);

        Intercom.client().registerIdentifiedUser(registration);
    }

    public void unsubscribe(){
        // Clears the identified Intercom user, undoing subscribeWithId.
        Intercom.client().reset();

    }

    public SIPushNotificationsCenter() {

    }

    //Our handler for received Intents. This will be called whenever an Intent
    //with an action named "registrationComplete" is broadcasted.
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            // A missing flag defaults to false, so it logs the error message.
            boolean sentToken = sharedPreferences
                    .getBoolean("sentTokenToServer", false);
            if (sentToken) {
                Log.v("SI", "Token sent");
            } else {
                Log.v("SI", "An error occurred while either fetching the InstanceID token,\n" +
                        "sending the fetched token to the server or subscribing");
            }
        }
    };

    public void registerGCM(Activity activity) {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    public void unregisterGCM(Activity acivity) {
        // Clears the flag even if nothing was registered, so the next registerGCM registers again.
        LocalBroadcastManager.getInstance(acivity).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
    }

    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable error shows a dialog but still returns false, because services are not
            // usable yet. An unresolvable error returns false with no dialog.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }
}
