/*
 * Maps Event objects to rows of the EVENT table through greenDAO with four columns. The key type
 * is Void: no column is a primary key, so readKey, getKey and updateKeyAfterInsert all return
 * null. Rows therefore have no key this DAO can return, and identical events can be stored twice.
 * Property ordinals, column order, bind indices and cursor offsets follow the same order, so a
 * column change means editing all of them.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EVENT".
*/
public class EventDao extends AbstractDao<Event, Void> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every primary-key flag is false; the table has no key column.
         */
        public final static Property EventName = new Property(0, String.class, "eventName", false, "EVENT_NAME");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Attributes = new Property(2, String.class, "attributes", false, "ATTRIBUTES");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public EventDao(DaoConfig config) {
        super(config);
    }
    
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIMESTAMP is INTEGER so it holds the Long timestamp; no column carries a PRIMARY KEY or
        // NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
                "\"EVENT_NAME\" TEXT," + // 0: eventName
                "\"CID\" TEXT," + // 1: cid
                "\"ATTRIBUTES\" TEXT," + // 2: attributes
                "\"TIMESTAMP\" INTEGER);"); // 3: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // Clearing first makes a null field leave its parameter NULL instead of keeping the
        // previous event's value when the statement is reused.
        stmt.clearBindings();
 
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(1, eventName);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String attributes = entity.getAttributes();
        if (attributes != null) {
            stmt.bindString(3, attributes);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // The Long is unboxed only after the null check, so a missing timestamp leaves
            // parameter 4 NULL rather than throwing.
            stmt.bindLong(4, timestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, because the table has no key column to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL distinct from real values: Cursor.getLong returns 0 for a
        // NULL column, so without the check a missing timestamp would read back as 0.
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // eventName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // attributes
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        entity.setEventName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAttributes(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Event entity, long rowId) {
        // The SQLite rowId is discarded; an Event carries no key to update.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Event entity) {
        // Always null, whatever the entity.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
