package com.zenvatix.screenmeet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;

/**
 * Entry for the implicit "start" intent. A signed-in user gets the meeting started without the
 * welcome screen in front; otherwise WelcomeActivity takes over and the meeting starts after
 * sign-in. It stays under the screens it opens until the widget's back button closes its task
 * (SIAppProjection.launchMainActivityWithFurtherSendingToBackground).
 */
public class ImplicitShareActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static Activity eActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eActivity = this;

        if (savedInstanceState == null) {
            if (SIAPIManager.sharedManager().isLogged()) {
                ProjectionSession.sharedSession().state.setShouldStartTheMeetingAfterSignIn(true);
                startActivity(new Intent(this, MeetingActivity.class));
            } else {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.setAction("start");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eActivity = null;
    }
}
