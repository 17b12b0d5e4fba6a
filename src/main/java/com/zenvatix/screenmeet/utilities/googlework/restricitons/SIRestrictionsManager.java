/*
 * Keeps one process-wide set of managed app restrictions. load stores the keys, reads each key's
 * value from the system restrictions service into a typed restriction object, and registers a
 * receiver. When a restrictions-changed broadcast arrives, the receiver reloads every key and
 * sends a RESTRICTIONS_UPDATED intent. Callers then ask isRestrictionApplied by key, call
 * refreshRestrictions to reread values on demand, and call kill to unregister the receiver. load
 * must run first, because keys starts null and every reload iterates it.
 */
package com.zenvatix.screenmeet.utilities.googlework.restricitons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.events.IntentBroadcaster;

import java.util.ArrayList;
import java.util.HashMap;

public class SIRestrictionsManager {

    public static final String RESTRICTIONS_UPDATED = "com.zenvatix.screenmeet.RESTRICTIONS_UPDATED";

    /**
     * Keys given to load, reused by each reload; null until load runs.
     */
    ArrayList<String> keys = null;

    /**
     * Restriction object per key; an entry exists only if the system service was obtained when its
     * key was loaded.
     */
    HashMap<String, SIRestriction> restrictions = new HashMap<>();
    RestrictionsManager systemRestrictionsManager = null;

    /**
     * Holder idiom: the instance is created on the first sharedManager call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        static final SIRestrictionsManager INSTANCE = new SIRestrictionsManager();
    }

    private BroadcastReceiver restrictionsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SIRestrictionsManager.this.loadAllRestrictions(keys, context);

            //Notify listeners the restrictions are updated
            IntentBroadcaster.send(new Intent(RESTRICTIONS_UPDATED));
        }
    };

    public static SIRestrictionsManager sharedManager() {
        return SIRestrictionsManager.Holder.INSTANCE;
    }

    public void load(Context context, ArrayList<String> keys) {
        this.keys = keys;

        systemRestrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        loadAllRestrictions(keys, context);
        subscribeForRestrictionChanges(context);
    }

    private void subscribeForRestrictionChanges(Context context) {
        IntentFilter restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        context.registerReceiver(restrictionsChangeReceiver, restrictionsFilter);
    }

    /**
     * Chooses the subclass by comparing the key with string resources; any other key gets a plain
     * SIRestriction.
     */
    private SIRestriction constructRestrictionByKey(String key, Context context) {
        SIRestriction res = null;

        if (key.equals(context.getResources().getString(R.string.allowSharingOnlyOnWifiKey))) {
            res = new SIOnlyOnWifiRestriction(key);
        } else if (key.equals(context.getResources().getString(R.string.allowGoogleSignInKey))) {
            res = new SIOnlyGoogleRestriction(key);
        } else if (key.equals(context.getResources().getString(R.string.forceAskViewerNameKey))) {
            res = new SIForceAskViewerNameRestriction(key);
        } else {
            res = new SIRestriction(key);
        }

        return res;
    }

    private void loadAllRestrictions(ArrayList<String> keys, Context context) {

        for (String key : keys) {

            SIRestriction res = constructRestrictionByKey(key, context);

            // The remove followed by the put below replaces the key's entry; on the first load the
            // map is empty, so the remove is skipped.
            if (restrictions.size() > 0) {

                //Clean the current value
                restrictions.remove(res.getKey());
            }

            // Without the system service no entry is stored, so the old entry for this key stays
            // removed.
            if (systemRestrictionsManager != null) {
                //Get restriction value
                Bundle bundle = systemRestrictionsManager.getApplicationRestrictions();
                // An absent key gets null, which the shown subclasses read as not applied.
                res.setValue(bundle.containsKey(res.getKey()) ? bundle.get(res.getKey()) : null);
                restrictions.put(res.getKey(), res);
            }
        }
    }

    public void refreshRestrictions(Context context){
        loadAllRestrictions(keys, context);
    }

    public boolean isRestrictionApplied(String key, Context context) {
        boolean applied = false;
        if (context == null){
            return applied;
        }
        // Precondition: key must be one of the keys loaded earlier, so the lookup finds an entry.
        SIRestriction restriction = restrictions.get(key);
        applied = restriction.isApplied(context);
        return applied;
    }

    public void kill(Context context){
        try{
            // Unregistering a receiver that is not registered throws; the catch logs it, so kill
            // can run before load or twice.
            context.unregisterReceiver(this.restrictionsChangeReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
