/*
 * Reports the stored boolean value as the applied state, and treats a null value as not applied.
 */
package com.zenvatix.screenmeet.utilities.googlework.restricitons;

import android.content.Context;

public class SIOnlyGoogleRestriction extends SIRestriction {

    public SIOnlyGoogleRestriction(String key) {
        this.key = key;
    }

    protected boolean isApplied(Context context) {

        return getValue() == null ? false : (boolean)getValue();
    }
}
