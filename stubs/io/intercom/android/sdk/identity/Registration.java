// Stand-in for Intercom's user registration: holds the user id and attributes it is given.
package io.intercom.android.sdk.identity;

import java.util.Map;

public class Registration {

    private String userId;
    private Map<String, Object> userAttributes;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(Map<String, Object> userAttributes) {
        this.userAttributes = userAttributes;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getUserAttributes() {
        return userAttributes;
    }
}
