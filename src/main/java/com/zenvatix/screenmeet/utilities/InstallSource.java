/*
 * Maps the package name of the app's installer to an install source label. Two known store
 * installers map to AMAZON or ANDROID_STORE, and any other installer name is returned as is. A
 * null context, a missing installer or any exception falls back to DEV.
 */
package com.zenvatix.screenmeet.utilities;

import android.content.Context;
import android.util.Log;

public class InstallSource {

    public interface Installer {
        String AMAZON = "amazon-app-store";
        String DEV = "dev";
        String ANDROID_STORE = "app-store-default";
    }

    public static String getInstallSourceFormPackageManager(Context context) {
        if (context != null) {
            try {
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installer != null) {
                    String installSource;
                    if (installer.equals("com.amazon.venezia")) {
                        installSource = Installer.AMAZON;
                    } else if (installer.equals("com.android.vending")) {
                        installSource = Installer.ANDROID_STORE;
                    } else
                        installSource = installer;

                    return installSource;
                }
            } catch (Exception e) {
                Log.e("PackageManager", "exception", e);
            }
        }

        return Installer.DEV;
    }

}
