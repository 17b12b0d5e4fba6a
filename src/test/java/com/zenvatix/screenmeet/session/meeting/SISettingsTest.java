/*
 * Checks that SISettings keeps its values in one stored row by building fresh SISettings objects
 * over the same database, so each value must outlive the instance that wrote it. setUp has to run
 * before any SISettings is created, because it gives the shared DAO session and the broadcaster
 * their context. The first test follows the row from its defaults through updateSettings to
 * clearUserSettings. The second checks which password changes are sent as local broadcasts.
 */
package com.zenvatix.screenmeet.session.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.Settings;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.utilities.RandomPasswordGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SISettingsTest {

    private Application app;

    @Before
    public void setUp() {
        // IntentBroadcaster.appContext is static and SIDaoSession is a shared session, so each
        // test points them at its own application before anything reads or writes settings.
        app = RuntimeEnvironment.getApplication();
        IntentBroadcaster.appContext = app;
        SIDaoSession.sharedSession().setContext(app);
    }

    @Test
    public void theSingleRowIsCreatedOnceAndKeepsWhatIsSet() {
        // A new instance over an empty store reads an empty password and no protection.
        SISettings settings = new SISettings(app);
        assertEquals("", settings.getPassword());
        assertFalse(settings.getPasswordProtected());

        settings.setRoomName("team_room");
        // A null password is stored without notifying; the reread below expects an empty string,
        // not null.
        settings.setPassword(null, false);
        settings.setPasswordProtected(true);
        // updateSettings takes the room from the User: the reread expects "my_room" and the name
        // "Me" as description, so the earlier "team_room" is replaced, while the protection flag
        // set before it survives.
        settings.updateSettings(new User("me@example.com", "Me", "42", "token", "my_room", 0, null, null, null));

        SISettings reread = new SISettings(app);
        // Two SISettings instances and an update still leave exactly one row, under the fixed
        // default id.
        List<Settings> rows = SIDaoSession.sharedSession().getSettingsDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(SISettings.DEFAULT_SETTINGS_ENTRY_ID, (long) rows.get(0).getId());
        assertEquals("my_room", reread.getRoomName());
        assertEquals("Me", reread.getRoomDescription());
        assertEquals("", reread.getPassword());
        assertTrue(reread.getPasswordProtected());

        // After clearUserSettings, new instances read a null room name and no protection.
        reread.clearUserSettings();
        assertNull(new SISettings(app).getRoomName());
        assertFalse(new SISettings(app).getPasswordProtected());
    }

    @Test
    public void onlyANotifiedPasswordChangeIsBroadcast() {
        // A one-element array lets the anonymous receiver change the count, since captured locals
        // must be effectively final.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter(RandomPasswordGenerator.RANDOM_PASSWORD_CHANGED));
        SISettings settings = new SISettings(app);

        settings.setPassword("111111", false);
        // Local broadcasts are delivered from the main looper, so it is idled before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received[0]);

        // Only the notifying call sends the broadcast, exactly once, and its value is stored.
        settings.setPassword("222222", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
        assertEquals("222222", new SISettings(app).getPassword());
    }
}
