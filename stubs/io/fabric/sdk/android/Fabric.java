// Stand-in for the Fabric kit loader: it only notes which kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started kit " + kit.getClass().getSimpleName());
        }
    }
}
