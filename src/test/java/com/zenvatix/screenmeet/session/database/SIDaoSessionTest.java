/*
 * Checks how SIDaoSession opens the app database. One test migrates a database created at the
 * previous schema version and keeps its user and settings rows. The other reads back a stored user
 * together with its related plan, subscription and usage. Each test opens the session by calling
 * setContext with the application, which must happen before the user or DAOs are read.
 */
package com.zenvatix.screenmeet.session.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.model.DaoMaster;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.meeting.SISettings;
import com.zenvatix.screenmeet.session.parser.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SIDaoSessionTest {

    @Test
    public void anUpgradeKeepsTheUserAndTheSettings() {
        final Application app = RuntimeEnvironment.getApplication();
        // A database of an older schema, whose tables lack some of today's columns.
        SQLiteOpenHelper old = new SQLiteOpenHelper(app, app.getString(R.string.database_name), null, DaoMaster.SCHEMA_VERSION - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE USER (EMAIL TEXT, NAME TEXT, ID TEXT PRIMARY KEY, BEARER TEXT, ROOM_ID TEXT, AUTH_TYPE INTEGER)");
                db.execSQL("CREATE TABLE SETTINGS (_id INTEGER PRIMARY KEY, IMAGE_QUALITY INTEGER, ROOM_NAME TEXT, PASSWORD TEXT, PASSWORD_PROTECTED INTEGER)");
                // These rows are what the assertions read back after the upgrade: auth type 1,
                // image quality 70 and a protected room with its password.
                db.execSQL("INSERT INTO USER VALUES ('me@example.com', 'Me', '42', 'token', 'my_room', 1)");
                db.execSQL("INSERT INTO SETTINGS VALUES (1, 70, 'my_room', '123456', 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the database runs onCreate; closing the helper then releases the file so the
        // session can open and upgrade it.
        old.getWritableDatabase();
        old.close();

        SIDaoSession session = SIDaoSession.sharedSession();
        // The flag is cleared first, so finding it set after setContext shows that the migration
        // itself set it.
        session.setShouldAuthenticateAfterMigration(false);
        session.setContext(app);

        assertTrue(session.isShouldAuthenticateAfterMigration());
        User user = session.getUser();
        assertEquals("me@example.com", user.getEmail());
        assertEquals("token", user.getBearer());
        assertEquals(1, (int) user.getAuthType());
        // SISettings reads the migrated settings row, so the values come from the old schema's
        // insert.
        SISettings settings = new SISettings(app);
        assertEquals("my_room", settings.getRoomName());
        assertEquals("123456", settings.getPassword());
        assertTrue(settings.getPasswordProtected());
        assertEquals(70, settings.getImageQuality());
    }

    @Test
    public void theStoredUserComesWithItsPlanSubscriptionAndUsage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SIDaoSession.sharedSession().setContext(app);
        User parsed = JsonParser.parseJsonUser(new JSONObject("{\"user\":{\"id\":\"7\",\"email\":\"a@b.c\",\"name\":\"A\","
                + "\"reg_medium\":\"manual\",\"bearer\":\"t\"},\"room\":{\"room_id\":\"a_room\"},"
                + "\"plan\":{\"id\":3,\"name\":\"Pro\",\"is_trial\":false,\"is_group_plan\":true,\"feature_viewer_limit\":25},"
                + "\"subscription\":{\"id\":9,\"plan_id\":3,\"is_valid\":true,\"payment_processor\":\"stripe\"},"
                + "\"usage\":{\"id\":5,\"meeting_credit\":4}}"));
        // Stores the parsed user together with the plan, subscription and usage taken from the
        // JSON.
        SIDaoSession.sharedSession().getUserDao().insertOrReplace(parsed);

        // A new session, so that nothing comes from the entities cached above.
        SIDaoSession.sharedSession().setContext(app);
        User user = SIDaoSession.sharedSession().getUser();
        assertEquals("Pro", user.getPlan().getName());
        // is_group_plan in the JSON is read back through getGroup.
        assertTrue(user.getPlan().getGroup());
        assertEquals(25, (int) user.getPlan().getFeatureViewerLimit());
        assertTrue(user.getSubscription().getIsValid());
        assertEquals("stripe", user.getSubscription().getPaymentProcessor());
        // meeting_credit 4 from the usage object survives the round trip through the database.
        assertEquals(4, (int) user.getUsage().getMeetingCredit());
    }
}
