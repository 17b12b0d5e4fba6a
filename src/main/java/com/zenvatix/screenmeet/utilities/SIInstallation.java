/*
 * Gives the installation a persistent UUID stored in app-private SharedPreferences and cached in
 * sID for the process, and reports whether the latest id call created it. It also checks the
 * device maker and model, and whether Google Play services are available.
 */
package com.zenvatix.screenmeet.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

public class SIInstallation {

    private static final String prefName = "com.zenvatix.screenmeet";
    private static final String installId = "InstallId";
    private static final String INSTALLATION_DIR = "INSTALLATION";
    private static Boolean isFirstLaunch = false;

    private static String sID = null;

    public static Boolean getIsFirstLaunch() {
        return isFirstLaunch;
    }

    private static void writeSharedPreferences(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            editor.putString(installId, UUID.randomUUID().toString()).apply();
        }


    }

    private static String readSharedPreferences(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            return preferences.getString(installId, "");

        }
        return null;

    }

    /**
     * Synchronized because it reads and writes the shared sID and isFirstLaunch. isFirstLaunch is
     * reset on every call and set only when the first call in the process finds no saved id and
     * writes one, so any later id call makes getIsFirstLaunch false again. With a null context
     * nothing is read or written, sID stays null and null is returned, so the next call tries
     * again.
     */
    public synchronized static String id(Context context) {

        String savedID = readSharedPreferences(context);

        isFirstLaunch = false;

        if (sID == null) {
            try {

                if (savedID == null || savedID.length() == 0) {
                    writeSharedPreferences(context);
                    isFirstLaunch = true;
                }

                sID = readSharedPreferences(context);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Requires an exact match on the manufacturer string and a model that either equals the one
     * listed name or starts with KF.
     */
    public static boolean isAmazonDevice() {
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL
                .startsWith("KF"));
    }

    public static boolean isGooglePlayServiceAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
}
