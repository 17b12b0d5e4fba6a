package com.zenvatix.screenmeet.utilities.googlework.restricitons;

import android.content.Context;

/**
 * A managed app restriction: its key and the value the administrator set (null when unset).
 * Subclasses decide from the value whether the restriction applies.
 */
public class SIRestriction {

    protected String key;
    private Object value;

    public SIRestriction() {
    }

    public SIRestriction(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** A plain restriction applies when its value is true. */
    protected boolean isApplied(Context context) {
        return Boolean.TRUE.equals(value);
    }
}
