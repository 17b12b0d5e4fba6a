/*
 * Maps Usage objects to the SQLite USAGE table through greenDAO's AbstractDao, which calls these
 * overrides: bindValues writes an entity into a prepared statement, readKey and the readEntity
 * methods read one back from a cursor, and the key methods tie the entity's id to the table's row
 * id. The Property ordinals, the column order of createTable, the 1-based bind indices and the
 * cursor offsets all follow one order, so adding or moving a column means changing all four
 * together.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USAGE".
*/
public class UsageDao extends AbstractDao<Usage, Long> {

    public static final String TABLENAME = "USAGE";

    /**
     * Properties of entity Usage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is an INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so an entity
         * inserted with a null id gets one assigned.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MeetingCredit = new Property(1, Integer.class, "meetingCredit", false, "MEETING_CREDIT");
        public final static Property MeetingResetMax = new Property(2, Integer.class, "meetingResetMax", false, "MEETING_RESET_MAX");
        public final static Property CreatedAt = new Property(3, String.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(4, String.class, "updatedAt", false, "UPDATED_AT");
    }

    public UsageDao(DaoConfig config) {
        super(config);
    }
    
    public UsageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there; with false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MEETING_CREDIT\" INTEGER," + // 1: meetingCredit
                "\"MEETING_RESET_MAX\" INTEGER," + // 2: meetingResetMax
                "\"CREATED_AT\" TEXT," + // 3: createdAt
                "\"UPDATED_AT\" TEXT);"); // 4: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Usage entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing, a field left null would keep the previous entity's value instead of being
        // bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above each Property ordinal.
            stmt.bindLong(1, id);
        }
 
        Integer meetingCredit = entity.getMeetingCredit();
        if (meetingCredit != null) {
            // Integers are bound as longs; SQLite stores both in an INTEGER column.
            stmt.bindLong(2, meetingCredit);
        }
 
        Integer meetingResetMax = entity.getMeetingResetMax();
        if (meetingResetMax != null) {
            stmt.bindLong(3, meetingResetMax);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(4, createdAt);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(5, updatedAt);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Usage readEntity(Cursor cursor, int offset) {
        // The offset lets this read a Usage whose columns start partway through a joined row, as
        // UserDao.loadCurrentDeep does after the user, plan and subscription columns.
        Usage entity = new Usage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // meetingCredit
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // meetingResetMax
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createdAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // updatedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Usage entity, int offset) {
        // Refreshes an existing object in place, with the same null handling as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeetingCredit(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMeetingResetMax(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Usage entity, long rowId) {
        // The rowId SQLite returns is the new _id, so it is written back and becomes the entity's
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Usage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
