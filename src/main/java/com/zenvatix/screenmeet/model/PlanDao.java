/*
 * Maps Plan objects to and from the PLAN table of an Android SQLite database through greenDAO's
 * AbstractDao, keyed by a nullable Long id. createTable and dropTable manage the table itself. On
 * writes the base class calls bindValues to fill a prepared statement, then updateKeyAfterInsert
 * to store the new row id on the object. On reads it calls readKey and one of the readEntity
 * overloads on a cursor. The Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * indexes and the cursor offsets must stay in step, so adding or moving a column means changing
 * all four.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PLAN".
*/
public class PlanDao extends AbstractDao<Plan, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PLAN";

    /**
     * Properties of entity Plan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, kept in the _id column; it is read from cursor column
         * offset+0 and bound at statement index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sku = new Property(1, String.class, "sku", false, "SKU");
        public final static Property CanonicalId = new Property(2, String.class, "canonicalId", false, "CANONICAL_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Period = new Property(4, String.class, "period", false, "PERIOD");
        public final static Property Price = new Property(5, Double.class, "price", false, "PRICE");
        public final static Property FeatureDialin = new Property(6, Boolean.class, "featureDialin", false, "FEATURE_DIALIN");
        public final static Property FeatureAndroid = new Property(7, Boolean.class, "featureAndroid", false, "FEATURE_ANDROID");
        public final static Property FeatureDesktop = new Property(8, Boolean.class, "featureDesktop", false, "FEATURE_DESKTOP");
        public final static Property FeatureViewerLimit = new Property(9, Integer.class, "featureViewerLimit", false, "FEATURE_VIEWER_LIMIT");
        public final static Property PlaystoreSKU = new Property(10, String.class, "playstoreSKU", false, "PLAYSTORE_SKU");
        public final static Property Active = new Property(11, Boolean.class, "active", false, "ACTIVE");
        /**
         * The field is named group, but GROUP is an SQL keyword, which is why createTable quotes
         * every column name.
         */
        public final static Property Group = new Property(12, Boolean.class, "group", false, "GROUP");
        public final static Property Trial = new Property(13, Boolean.class, "trial", false, "TRIAL");
        public final static Property TrialDurationDays = new Property(14, Integer.class, "trialDurationDays", false, "TRIAL_DURATION_DAYS");
    }

    public PlanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the session to the base class, which the one-argument form does not.
     */
    public PlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when PLAN already exists, so repeated calls
        // do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's row id, so an insert with no id
        // bound gets one chosen by SQLite. Booleans are INTEGER columns holding 1 or 0. No column
        // is NOT NULL, so every field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"SKU\" TEXT," + // 1: sku
                "\"CANONICAL_ID\" TEXT," + // 2: canonicalId
                "\"NAME\" TEXT," + // 3: name
                "\"PERIOD\" TEXT," + // 4: period
                "\"PRICE\" REAL," + // 5: price
                "\"FEATURE_DIALIN\" INTEGER," + // 6: featureDialin
                "\"FEATURE_ANDROID\" INTEGER," + // 7: featureAndroid
                "\"FEATURE_DESKTOP\" INTEGER," + // 8: featureDesktop
                "\"FEATURE_VIEWER_LIMIT\" INTEGER," + // 9: featureViewerLimit
                "\"PLAYSTORE_SKU\" TEXT," + // 10: playstoreSKU
                "\"ACTIVE\" INTEGER," + // 11: active
                "\"GROUP\" INTEGER," + // 12: group
                "\"TRIAL\" INTEGER," + // 13: trial
                "\"TRIAL_DURATION_DAYS\" INTEGER);"); // 14: trialDurationDays
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Plan entity) {
        // The base class reuses this statement across entities, so the old bindings must be
        // cleared. Each null field below is skipped, and a skipped index then binds as NULL rather
        // than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based and equal the ordinal plus one: id (ordinal 0) goes to
            // index 1, and trialDurationDays (ordinal 14) goes to index 15.
            stmt.bindLong(1, id);
        }
 
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(2, sku);
        }
 
        String canonicalId = entity.getCanonicalId();
        if (canonicalId != null) {
            stmt.bindString(3, canonicalId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String period = entity.getPeriod();
        if (period != null) {
            stmt.bindString(5, period);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(6, price);
        }
 
        Boolean featureDialin = entity.getFeatureDialin();
        if (featureDialin != null) {
            // Booleans are stored as 1 for true and 0 for false, and a null stays NULL, so three
            // states survive a round trip.
            stmt.bindLong(7, featureDialin ? 1L: 0L);
        }
 
        Boolean featureAndroid = entity.getFeatureAndroid();
        if (featureAndroid != null) {
            stmt.bindLong(8, featureAndroid ? 1L: 0L);
        }
 
        Boolean featureDesktop = entity.getFeatureDesktop();
        if (featureDesktop != null) {
            stmt.bindLong(9, featureDesktop ? 1L: 0L);
        }
 
        Integer featureViewerLimit = entity.getFeatureViewerLimit();
        if (featureViewerLimit != null) {
            // The Integer widens to long for binding; reading it back uses getInt.
            stmt.bindLong(10, featureViewerLimit);
        }
 
        String playstoreSKU = entity.getPlaystoreSKU();
        if (playstoreSKU != null) {
            stmt.bindString(11, playstoreSKU);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(12, active ? 1L: 0L);
        }
 
        Boolean group = entity.getGroup();
        if (group != null) {
            stmt.bindLong(13, group ? 1L: 0L);
        }
 
        Boolean trial = entity.getTrial();
        if (trial != null) {
            stmt.bindLong(14, trial ? 1L: 0L);
        }
 
        Integer trialDurationDays = entity.getTrialDurationDays();
        if (trialDurationDays != null) {
            stmt.bindLong(15, trialDurationDays);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. The key sits at offset+0, and
        // a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Plan readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally in ordinal order, so Plan's constructor must take its
        // fields in this same sequence. With offset 2, for example, price (ordinal 5) is read from
        // cursor column 7.
        Plan entity = new Plan( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sku
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // canonicalId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // period
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // price
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // featureDialin
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // featureAndroid
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // featureDesktop
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // featureViewerLimit
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // playstoreSKU
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // active
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // group
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // trial
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // trialDurationDays
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Plan entity, int offset) {
        // Refills an existing Plan in place, using the same column mapping as the constructor
        // form. Every field is overwritten, and a NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSku(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCanonicalId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPeriod(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setFeatureDialin(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFeatureAndroid(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFeatureDesktop(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setFeatureViewerLimit(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setPlaystoreSKU(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setActive(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setGroup(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setTrial(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setTrialDurationDays(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Plan entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row. Writing it back means a Plan
        // inserted with a null id carries its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Plan entity) {
        // A null entity, or one that has not yet been inserted, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that a Plan's fields can be set after construction,
        // which the three-argument readEntity relies on.
        return true;
    }
}
