package com.zenvatix.screenmeet;

import static org.robolectric.Shadows.shadowOf;

import android.content.RestrictionsManager;
import android.os.Bundle;

/**
 * The app under Robolectric, the Android host here: like a device, the host answers an empty
 * bundle when no restrictions are set (Robolectric's own answer is null), before the app boots.
 */
public class TestSIApplication extends SIApplication {

    @Override
    public void onCreate() {
        RestrictionsManager restrictions = (RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE);
        if (restrictions.getApplicationRestrictions() == null) {
            shadowOf(restrictions).setApplicationRestrictions(new Bundle());
        }
        super.onCreate();
    }
}
