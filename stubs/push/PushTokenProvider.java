// Stand-in for the GCM instance-id service: hands out one random push token per install.
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushTokenProvider {

    private static final String PREFS = "push_token_provider";
    private static final String KEY_TOKEN = "token";

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
