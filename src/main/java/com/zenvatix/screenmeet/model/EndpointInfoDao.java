/*
 * Maps EndpointInfo objects to rows of ENDPOINT_INFO through greenDAO, with eleven TEXT columns
 * and the string ID as primary key. The key is not the first column: it sits at ordinal 7.
 * Property ordinals, the column order in createTable, the 1-based parameter indices in bindValues
 * and the cursor offsets in readEntity all follow the same order, so adding or moving a column
 * means changing all four together. Any field may be null except the id.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ENDPOINT_INFO".
*/
public class EndpointInfoDao extends AbstractDao<EndpointInfo, String> {

    public static final String TABLENAME = "ENDPOINT_INFO";

    /**
     * Properties of entity EndpointInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; the
         * ordinal is the column's position in the table.
         */
        public final static Property HostId = new Property(0, String.class, "hostId", false, "HOST_ID");
        public final static Property RoomName = new Property(1, String.class, "roomName", false, "ROOM_NAME");
        public final static Property InstanceId = new Property(2, String.class, "instanceId", false, "INSTANCE_ID");
        public final static Property ServerId = new Property(3, String.class, "serverId", false, "SERVER_ID");
        public final static Property SocketURL = new Property(4, String.class, "socketURL", false, "SOCKET_URL");
        public final static Property HostAuthToken = new Property(5, String.class, "hostAuthToken", false, "HOST_AUTH_TOKEN");
        public final static Property HostClientId = new Property(6, String.class, "hostClientId", false, "HOST_CLIENT_ID");
        /**
         * The only property with the primary-key flag set, which is why readKey and getKey both
         * use ordinal 7.
         */
        public final static Property Id = new Property(7, String.class, "id", true, "ID");
        public final static Property FirebaseURL = new Property(8, String.class, "firebaseURL", false, "FIREBASE_URL");
        public final static Property FirebaseRoom = new Property(9, String.class, "firebaseRoom", false, "FIREBASE_ROOM");
        public final static Property FirebaseChat = new Property(10, String.class, "firebaseChat", false, "FIREBASE_CHAT");
    }

    public EndpointInfoDao(DaoConfig config) {
        super(config);
    }
    
    public EndpointInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table leaves the table as it is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL and unique; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ENDPOINT_INFO\" (" + //
                "\"HOST_ID\" TEXT," + // 0: hostId
                "\"ROOM_NAME\" TEXT," + // 1: roomName
                "\"INSTANCE_ID\" TEXT," + // 2: instanceId
                "\"SERVER_ID\" TEXT," + // 3: serverId
                "\"SOCKET_URL\" TEXT," + // 4: socketURL
                "\"HOST_AUTH_TOKEN\" TEXT," + // 5: hostAuthToken
                "\"HOST_CLIENT_ID\" TEXT," + // 6: hostClientId
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 7: id
                "\"FIREBASE_URL\" TEXT," + // 8: firebaseURL
                "\"FIREBASE_ROOM\" TEXT," + // 9: firebaseRoom
                "\"FIREBASE_CHAT\" TEXT);"); // 10: firebaseChat
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENDPOINT_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EndpointInfo entity) {
        // Clearing first makes a null field leave its parameter NULL instead of keeping the value
        // bound for the previous entity when the statement is reused.
        stmt.clearBindings();
 
        String hostId = entity.getHostId();
        if (hostId != null) {
            // SQLite parameters are 1-based, so each index is the ordinal plus one: hostId at
            // ordinal 0 binds to 1, id at ordinal 7 binds to 8.
            stmt.bindString(1, hostId);
        }
 
        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(2, roomName);
        }
 
        String instanceId = entity.getInstanceId();
        if (instanceId != null) {
            stmt.bindString(3, instanceId);
        }
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(4, serverId);
        }
 
        String socketURL = entity.getSocketURL();
        if (socketURL != null) {
            stmt.bindString(5, socketURL);
        }
 
        String hostAuthToken = entity.getHostAuthToken();
        if (hostAuthToken != null) {
            stmt.bindString(6, hostAuthToken);
        }
 
        String hostClientId = entity.getHostClientId();
        if (hostClientId != null) {
            stmt.bindString(7, hostClientId);
        }
 
        String id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 8 NULL, which the NOT NULL primary key rejects on insert.
            stmt.bindString(8, id);
        }
 
        String firebaseURL = entity.getFirebaseURL();
        if (firebaseURL != null) {
            stmt.bindString(9, firebaseURL);
        }
 
        String firebaseRoom = entity.getFirebaseRoom();
        if (firebaseRoom != null) {
            stmt.bindString(10, firebaseRoom);
        }
 
        String firebaseChat = entity.getFirebaseChat();
        if (firebaseChat != null) {
            stmt.bindString(11, firebaseChat);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the key is read
        // from offset + 7; a NULL there gives a null key.
        return cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public EndpointInfo readEntity(Cursor cursor, int offset) {
        // The constructor takes the values in ordinal order, so the argument order here must match
        // the Properties list.
        EndpointInfo entity = new EndpointInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // hostId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // instanceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // serverId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // socketURL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hostAuthToken
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hostClientId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // firebaseURL
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // firebaseRoom
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // firebaseChat
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EndpointInfo entity, int offset) {
        // Refills an existing object in place from the same column positions instead of building a
        // new one.
        entity.setHostId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRoomName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInstanceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSocketURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHostAuthToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHostClientId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFirebaseURL(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFirebaseRoom(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFirebaseChat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EndpointInfo entity, long rowId) {
        // The SQLite rowId is ignored because the key is the entity's own string id, not the row
        // number.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EndpointInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Rows can be updated because each has a primary key to find it by.
        return true;
    }
}
