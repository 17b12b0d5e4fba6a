/*
 * Maps ShareWording entities to rows of the SHARE_WORDING table for the greenDAO framework, which
 * calls these methods during its insert, load and update operations. createTable and dropTable
 * manage the schema. bindValues writes the four text fields into an insert or update statement.
 * Both readEntity overloads turn a cursor row back into fields, by column position. The table has
 * no primary key, so every key method returns null.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SHARE_WORDING".
*/
public class ShareWordingDao extends AbstractDao<ShareWording, Void> {

    /**
     * Must match the quoted table name in the SQL built by createTable and dropTable.
     */
    public static final String TABLENAME = "SHARE_WORDING";

    /**
     * Properties of entity ShareWording.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: readEntity reads this column at offset + 0,
         * and bindValues binds it at parameter 1, one higher because SQLite parameters count from
         * 1.
         */
        public final static Property EmailSubject = new Property(0, String.class, "emailSubject", false, "EMAIL_SUBJECT");
        public final static Property EmailBody = new Property(1, String.class, "emailBody", false, "EMAIL_BODY");
        public final static Property Sms = new Property(2, String.class, "sms", false, "SMS");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    }


    public ShareWordingDao(DaoConfig config) {
        super(config);
    }
    
    public ShareWordingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes "CREATE TABLE IF NOT EXISTS ..." and
        // does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHARE_WORDING\" (" + //
                "\"EMAIL_SUBJECT\" TEXT," + // 0: emailSubject
                "\"EMAIL_BODY\" TEXT," + // 1: emailBody
                "\"SMS\" TEXT," + // 2: sms
                "\"URL\" TEXT);"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHARE_WORDING\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShareWording entity) {
        // The statement is reused across entities, so it is cleared first; a null field is then
        // skipped and stays bound as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String emailSubject = entity.getEmailSubject();
        if (emailSubject != null) {
            stmt.bindString(1, emailSubject);
        }
 
        String emailBody = entity.getEmailBody();
        if (emailBody != null) {
            stmt.bindString(2, emailBody);
        }
 
        String sms = entity.getSms();
        if (sms != null) {
            stmt.bindString(3, sms);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is no key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ShareWording readEntity(Cursor cursor, int offset) {
        // Column i of the entity starts at cursor column offset + i; a SQL NULL becomes a Java
        // null instead of whatever getString would return for it.
        ShareWording entity = new ShareWording( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // emailSubject
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // emailBody
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sms
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShareWording entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields to
        // null when their column is NULL.
        entity.setEmailSubject(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEmailBody(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSms(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ShareWording entity, long rowId) {
        // With no key property, the new row id is not stored on the entity.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ShareWording entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
