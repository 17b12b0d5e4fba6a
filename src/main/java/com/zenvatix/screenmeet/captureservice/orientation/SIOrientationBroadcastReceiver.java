package com.zenvatix.screenmeet.captureservice.orientation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

//
// Broadcast receiver for SIOrientation
//
public class SIOrientationBroadcastReceiver extends BroadcastReceiver {

    /**
     * The same string as Intent.ACTION_CONFIGURATION_CHANGED. The platform delivers it only to
     * receivers registered in code.
     */
    public static String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    /**
     * The callback that will be used to notify when the orientation changes.
     */
    private SIOrientationCallback callback = null;

    /**
     * Initializes a new instance of SIOrientationBroadcastReceiver.
     *
     * @param callback
     *            The callback that will be used to notify when the orientation
     *            changes.
     */
    public SIOrientationBroadcastReceiver(SIOrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent myIntent) {
        String action = myIntent.getAction();

        if (action.equals(BCAST_CONFIGCHANGED)) {
            // Read from the context's current configuration, not from the intent.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (callback != null) {
                    callback.orientationChanged(SIOrientation.SILandscape);
                }
            } else {
                if (callback != null) {
                    callback.orientationChanged(SIOrientation.SIPortrait);
                }
            }
        }
    }
}
