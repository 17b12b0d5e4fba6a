/*
 * Maps Settings objects to the SETTINGS table and back through greenDAO's AbstractDao, using a
 * nullable Long id as key. The base class drives the work: bindValues fills its insert or update
 * statement, updateKeyAfterInsert copies the row id SQLite assigns back onto the object, and
 * readKey and the readEntity overloads turn cursor rows into objects. Column position is the
 * shared contract, so the ordinals in Properties, the column order in createTable, the bind
 * indexes and the cursor offsets must change together.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SETTINGS".
*/
public class SettingsDao extends AbstractDao<Settings, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SETTINGS";

    /**
     * Properties of entity Settings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column _id is always ordinal 0, cursor column offset+0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as an INTEGER column. No range is checked here, so any int round-trips unchanged.
         */
        public final static Property ImageQuality = new Property(1, Integer.class, "imageQuality", false, "IMAGE_QUALITY");
        public final static Property RoomName = new Property(2, String.class, "roomName", false, "ROOM_NAME");
        public final static Property RoomDescription = new Property(3, String.class, "roomDescription", false, "ROOM_DESCRIPTION");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property PasswordProtected = new Property(5, Boolean.class, "passwordProtected", false, "PASSWORD_PROTECTED");
        public final static Property SendUsageStatistic = new Property(6, Boolean.class, "sendUsageStatistic", false, "SEND_USAGE_STATISTIC");
        public final static Property AskForViewerName = new Property(7, Boolean.class, "askForViewerName", false, "ASK_FOR_VIEWER_NAME");
        public final static Property AutomaticallyChangePassword = new Property(8, Boolean.class, "automaticallyChangePassword", false, "AUTOMATICALLY_CHANGE_PASSWORD");
        public final static Property AddPasswordToURL = new Property(9, Boolean.class, "addPasswordToURL", false, "ADD_PASSWORD_TO_URL");
        public final static Property InstallReferrer = new Property(10, String.class, "installReferrer", false, "INSTALL_REFERRER");
    }

    public SettingsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the session to the base class; the one-argument constructor omits it.
     */
    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns a second create into a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's row id, so an insert with no bound id gets a new
        // one. The five flag columns are INTEGER holding 1 or 0. Nothing is NOT NULL, so null
        // fields are stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SETTINGS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"IMAGE_QUALITY\" INTEGER," + // 1: imageQuality
                "\"ROOM_NAME\" TEXT," + // 2: roomName
                "\"ROOM_DESCRIPTION\" TEXT," + // 3: roomDescription
                "\"PASSWORD\" TEXT," + // 4: password
                "\"PASSWORD_PROTECTED\" INTEGER," + // 5: passwordProtected
                "\"SEND_USAGE_STATISTIC\" INTEGER," + // 6: sendUsageStatistic
                "\"ASK_FOR_VIEWER_NAME\" INTEGER," + // 7: askForViewerName
                "\"AUTOMATICALLY_CHANGE_PASSWORD\" INTEGER," + // 8: automaticallyChangePassword
                "\"ADD_PASSWORD_TO_URL\" INTEGER," + // 9: addPasswordToURL
                "\"INSTALL_REFERRER\" TEXT);"); // 10: installReferrer
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws if SETTINGS is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SETTINGS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Settings entity) {
        // Clearing first matters because the statement is reused. A field that is null is not
        // bound below, and clearing makes it NULL instead of a value left from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the property ordinal plus one. For example, addPasswordToURL
            // (ordinal 9) is bound at index 10, and installReferrer (ordinal 10) at index 11.
            stmt.bindLong(1, id);
        }
 
        Integer imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            stmt.bindLong(2, imageQuality);
        }
 
        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(3, roomName);
        }
 
        String roomDescription = entity.getRoomDescription();
        if (roomDescription != null) {
            stmt.bindString(4, roomDescription);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        Boolean passwordProtected = entity.getPasswordProtected();
        if (passwordProtected != null) {
            // true binds 1 and false binds 0; a null flag leaves the index unbound, so it is
            // stored as NULL.
            stmt.bindLong(6, passwordProtected ? 1L: 0L);
        }
 
        Boolean sendUsageStatistic = entity.getSendUsageStatistic();
        if (sendUsageStatistic != null) {
            stmt.bindLong(7, sendUsageStatistic ? 1L: 0L);
        }
 
        Boolean askForViewerName = entity.getAskForViewerName();
        if (askForViewerName != null) {
            stmt.bindLong(8, askForViewerName ? 1L: 0L);
        }
 
        Boolean automaticallyChangePassword = entity.getAutomaticallyChangePassword();
        if (automaticallyChangePassword != null) {
            stmt.bindLong(9, automaticallyChangePassword ? 1L: 0L);
        }
 
        Boolean addPasswordToURL = entity.getAddPasswordToURL();
        if (addPasswordToURL != null) {
            stmt.bindLong(10, addPasswordToURL ? 1L: 0L);
        }
 
        String installReferrer = entity.getInstallReferrer();
        if (installReferrer != null) {
            stmt.bindString(11, installReferrer);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is the first of this entity's columns, at offset; NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Settings readEntity(Cursor cursor, int offset) {
        // Values go into the constructor positionally, so the Settings constructor must accept
        // them in ordinal order. With offset 4, for example, roomName (ordinal 2) comes from
        // cursor column 6.
        Settings entity = new Settings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // imageQuality
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // roomName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // roomDescription
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // passwordProtected
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // sendUsageStatistic
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // askForViewerName
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // automaticallyChangePassword
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // addPasswordToURL
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // installReferrer
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Settings entity, int offset) {
        // Overwrites every field of an existing Settings from the cursor, with the same mapping as
        // the constructor form, so a NULL column clears the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageQuality(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRoomName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoomDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPasswordProtected(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setSendUsageStatistic(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setAskForViewerName(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAutomaticallyChangePassword(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setAddPasswordToURL(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setInstallReferrer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Settings entity, long rowId) {
        // Puts the row id SQLite assigned back onto the entity, so an object saved with a null id
        // has its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Settings entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that a Settings object's fields can be changed in
        // place, as the three-argument readEntity does.
        return true;
    }
}
