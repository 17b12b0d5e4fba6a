package com.zenvatix.screenmeet.session.networking.api.authtype;

/**
 * How the user signed up; the value is what User.authType stores.
 */
public enum SI_AUTH_TYPE {
    SI_AUTH_DEFAULT(0),
    SI_AUTH_GOOGLE(1);

    private final int value;

    SI_AUTH_TYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
