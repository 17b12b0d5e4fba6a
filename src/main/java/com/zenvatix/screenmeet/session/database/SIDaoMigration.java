/*
 * Copies the first row of the USER and SETTINGS tables out of an existing SQLite database into
 * User and Settings objects, and inserts such objects as new rows of tables with the same names.
 * Each column is read in its own try block, so a missing column leaves only that field at its
 * default while the others still load. Any other failure, or an empty table, makes an extract
 * method return null. Integer flag columns become booleans through itob, and insert failures are
 * logged rather than thrown to the caller.
 */
package com.zenvatix.screenmeet.session.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvatix.screenmeet.model.Settings;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.meeting.SISettings;

public class SIDaoMigration {

    /**
     * Only the first row is read and any further rows are ignored; returns null when the query
     * yields no cursor, the table is empty, or an exception other than a missing column escapes.
     */
    public static User extractUser(SQLiteDatabase database)
    {
        try{

            // Selecting every column lets getColumnIndexOrThrow decide, column by column, which
            // fields this database actually has.
            Cursor cursor = database.rawQuery("SELECT * FROM USER ", null);

            if (cursor != null) {

                String id = null,
                        name = null,
                        email = null,
                        bearer = null,
                        roomId = null;

                // Stays 0 when the AUTH_TYPE column is absent.
                int authType = 0;

                if (cursor.moveToFirst()) {

                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException for an absent
                        // column; catching it here keeps id null and moves on to the next column
                        // instead of abandoning the row.
                        id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        email = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        bearer = cursor.getString(cursor.getColumnIndexOrThrow("BEARER"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        roomId = cursor.getString(cursor.getColumnIndexOrThrow("ROOM_ID"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        authType = cursor.getInt(cursor.getColumnIndexOrThrow("AUTH_TYPE"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    // The last three long arguments are always passed as 0L, since no matching
                    // columns are read.
                    User user = new User(email, name, id, bearer, roomId, authType, 0L, 0L, 0L);
                    cursor.close();
                    return user;
                }

                // Reached only for an empty table, so the cursor is still closed before falling
                // through to return null.
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Settings extractSettings(SQLiteDatabase database)
    {
        try{

            Cursor cursor = database.rawQuery("SELECT * FROM SETTINGS ", null);

            if (cursor != null) {

                // Defaults used for any absent column: image quality starts at the SISettings
                // default and each flag at 0, which itob turns into false.
                int imageQuality = SISettings.DEFAULT_IMAGE_QUALITY, passwordProtected = 0, askForName = 0, automaticPassword = 0, addPassword = 0;
                String roomName = null, roomDescription = null, password = null, referrer = null;

                if (cursor.moveToFirst()) {

                    try {
                        // For example, a stored IMAGE_QUALITY of 70 replaces the default, while a
                        // missing column keeps it.
                        imageQuality = cursor.getInt(cursor.getColumnIndexOrThrow("IMAGE_QUALITY"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        roomName = cursor.getString(cursor.getColumnIndexOrThrow("ROOM_NAME"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        roomDescription = cursor.getString(cursor.getColumnIndexOrThrow("ROOM_DESCRIPTION"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        password = cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        passwordProtected = cursor.getInt(cursor.getColumnIndexOrThrow("PASSWORD_PROTECTED"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        askForName = cursor.getInt(cursor.getColumnIndexOrThrow("ASK_FOR_VIEWER_NAME"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        automaticPassword = cursor.getInt(cursor.getColumnIndexOrThrow("AUTOMATICALLY_CHANGE_PASSWORD"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        addPassword = cursor.getInt(cursor.getColumnIndexOrThrow("ADD_PASSWORD_TO_URL"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    try {
                        referrer = cursor.getString(cursor.getColumnIndexOrThrow("INSTALL_REFERRER"));
                    } catch (IllegalArgumentException e){e.printStackTrace();}

                    // usage statistics are not migrated and start disabled
                    Settings settings = new Settings(
                            SISettings.DEFAULT_SETTINGS_ENTRY_ID,
                            imageQuality,
                            roomName,
                            roomDescription,
                            password,
                            itob(passwordProtected),
                            false,
                            itob(askForName),
                            itob(automaticPassword),
                            itob(addPassword),
                            referrer);
                    cursor.close();
                    return settings;
                }

                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Inserts one new row built from user; user must be non-null, as only SQLException is caught.
     */
    public static void restoreUser(SQLiteDatabase database, User user)
    {
        try{

            ContentValues values = new ContentValues();

            values.put("ID", user.getId());
            values.put("EMAIL", user.getEmail());
            values.put("NAME", user.getName());
            values.put("BEARER", user.getBearer());
            values.put("ROOM_ID", user.getRoomId());
            values.put("AUTH_TYPE", user.getAuthType());
            // Subscription and plan columns are always written as 0 rather than taken from the
            // user.
            values.put("SUBSCRIPTION_ID", 0);
            values.put("PLAN_ID", 0);

            // insertOrThrow returns the new rowid and throws SQLException on failure, for example
            // a constraint violation; the catch below only prints it, so the caller cannot tell
            // whether the row was written.
            long newRowId = database.insertOrThrow("USER", null, values);

            Log.v("SIMigration", "User records migrated: " + newRowId);

        } catch (SQLException sql) {
            sql.printStackTrace();
        }
    }

    public static void restoreSettings(SQLiteDatabase database, Settings settings)
    {
        try{

            ContentValues values = new ContentValues();

            // The row keeps the settings object's own id as _id, so inserting into a table that
            // already holds that id fails and is only printed.
            values.put("_id", settings.getId());
            values.put("IMAGE_QUALITY", settings.getImageQuality());
            values.put("ROOM_NAME", settings.getRoomName());
            values.put("ROOM_DESCRIPTION", settings.getRoomDescription());
            values.put("PASSWORD", settings.getPassword());
            values.put("PASSWORD_PROTECTED", settings.getPasswordProtected());
            values.put("SEND_USAGE_STATISTIC", settings.getSendUsageStatistic());
            values.put("ASK_FOR_VIEWER_NAME", settings.getAskForViewerName());
            values.put("AUTOMATICALLY_CHANGE_PASSWORD", settings.getAutomaticallyChangePassword());
            values.put("ADD_PASSWORD_TO_URL", settings.getAddPasswordToURL());
            values.put("INSTALL_REFERRER", settings.getInstallReferrer());

            long newRowId = database.insertOrThrow("SETTINGS", null, values);

            Log.v("SIMigration", "Settings records migrated: " + newRowId);

        } catch (SQLException sql) {
            sql.printStackTrace();
        }
    }

    /**
     * Maps stored integer flags to booleans: only values above zero are true, so 1 gives true
     * while 0 and -1 give false.
     */
    private static boolean itob(int value)
    {
        if (value > 0) {
            return true;
        } else
            return false;
    }


}
