package com.zenvatix.screenmeet;

import static org.robolectric.Shadows.shadowOf;

import android.content.RestrictionsManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvatix.screenmeet.events.BroadcastCallback;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app under Robolectric, the Android host here: like a device, the host answers an empty
 * bundle when no restrictions are set (Robolectric's own answer is null), before the app boots.
 * Robolectric keeps the app's statics from one test to the next where a device starts a new
 * process: the app's local broadcasts start empty, so no earlier test's screen or session hears them.
 */
public class TestSIApplication extends SIApplication {

    @Override
    public void onCreate() {
        RestrictionsManager restrictions = (RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE);
        if (restrictions.getApplicationRestrictions() == null) {
            shadowOf(restrictions).setApplicationRestrictions(new Bundle());
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BroadcastCallback.class, "InstanceHash")).clear();
        super.onCreate();
    }
}
