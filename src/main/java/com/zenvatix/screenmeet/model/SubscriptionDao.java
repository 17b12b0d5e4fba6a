/*
 * Maps Subscription objects to the SUBSCRIPTION table and back through greenDAO's AbstractDao,
 * keyed by a nullable Long id. createTable and dropTable manage the table. On insert the base
 * class calls bindValues to fill its statement, then updateKeyAfterInsert to store the new row id
 * on the object. On load it calls readKey and one of the readEntity overloads on a cursor.
 * Properties ordinals, CREATE TABLE column order, bind indexes and cursor offsets must all agree,
 * so adding or moving a column means editing each of them.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SUBSCRIPTION".
*/
public class SubscriptionDao extends AbstractDao<Subscription, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "SUBSCRIPTION";

    /**
     * Properties of entity Subscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is ordinal 0: cursor column offset+0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as INTEGER and read back with getInt, so it keeps the int range.
         */
        public final static Property PlanId = new Property(1, Integer.class, "planId", false, "PLAN_ID");
        public final static Property PaymentProcessor = new Property(2, String.class, "paymentProcessor", false, "PAYMENT_PROCESSOR");
        public final static Property ProcessorCustomerId = new Property(3, String.class, "processorCustomerId", false, "PROCESSOR_CUSTOMER_ID");
        public final static Property ProcessorSubscriptionId = new Property(4, String.class, "processorSubscriptionId", false, "PROCESSOR_SUBSCRIPTION_ID");
        public final static Property ProcessorSubscriptionStatus = new Property(5, String.class, "processorSubscriptionStatus", false, "PROCESSOR_SUBSCRIPTION_STATUS");
        /**
         * Boolean columns such as this one are INTEGER in the table, holding 1 or 0.
         */
        public final static Property CancelAtPeriodEnd = new Property(6, Boolean.class, "cancelAtPeriodEnd", false, "CANCEL_AT_PERIOD_END");
        public final static Property IsValid = new Property(7, Boolean.class, "isValid", false, "IS_VALID");
        public final static Property InvalidReason = new Property(8, String.class, "invalidReason", false, "INVALID_REASON");
        public final static Property PromoCode = new Property(9, String.class, "promoCode", false, "PROMO_CODE");
        public final static Property ExpiresOn = new Property(10, String.class, "expiresOn", false, "EXPIRES_ON");
    }

    public SubscriptionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the session to the base class; the one-argument form does not.
     */
    public SubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's row id, so inserting without a bound id lets
        // SQLite assign one. expiresOn is plain TEXT, so the database does no date handling. No
        // column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"PLAN_ID\" INTEGER," + // 1: planId
                "\"PAYMENT_PROCESSOR\" TEXT," + // 2: paymentProcessor
                "\"PROCESSOR_CUSTOMER_ID\" TEXT," + // 3: processorCustomerId
                "\"PROCESSOR_SUBSCRIPTION_ID\" TEXT," + // 4: processorSubscriptionId
                "\"PROCESSOR_SUBSCRIPTION_STATUS\" TEXT," + // 5: processorSubscriptionStatus
                "\"CANCEL_AT_PERIOD_END\" INTEGER," + // 6: cancelAtPeriodEnd
                "\"IS_VALID\" INTEGER," + // 7: isValid
                "\"INVALID_REASON\" TEXT," + // 8: invalidReason
                "\"PROMO_CODE\" TEXT," + // 9: promoCode
                "\"EXPIRES_ON\" TEXT);"); // 10: expiresOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPTION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subscription entity) {
        // The statement is reused, so clearing is what makes each skipped null field bind as NULL
        // rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes run one past the ordinal: id goes to 1, and expiresOn (ordinal 10) to
            // 11.
            stmt.bindLong(1, id);
        }
 
        Integer planId = entity.getPlanId();
        if (planId != null) {
            // The Integer widens to long for bindLong.
            stmt.bindLong(2, planId);
        }
 
        String paymentProcessor = entity.getPaymentProcessor();
        if (paymentProcessor != null) {
            stmt.bindString(3, paymentProcessor);
        }
 
        String processorCustomerId = entity.getProcessorCustomerId();
        if (processorCustomerId != null) {
            stmt.bindString(4, processorCustomerId);
        }
 
        String processorSubscriptionId = entity.getProcessorSubscriptionId();
        if (processorSubscriptionId != null) {
            stmt.bindString(5, processorSubscriptionId);
        }
 
        String processorSubscriptionStatus = entity.getProcessorSubscriptionStatus();
        if (processorSubscriptionStatus != null) {
            stmt.bindString(6, processorSubscriptionStatus);
        }
 
        Boolean cancelAtPeriodEnd = entity.getCancelAtPeriodEnd();
        if (cancelAtPeriodEnd != null) {
            // true binds 1 and false binds 0; a null flag is left unbound and stored as NULL.
            stmt.bindLong(7, cancelAtPeriodEnd ? 1L: 0L);
        }
 
        Boolean isValid = entity.getIsValid();
        if (isValid != null) {
            stmt.bindLong(8, isValid ? 1L: 0L);
        }
 
        String invalidReason = entity.getInvalidReason();
        if (invalidReason != null) {
            stmt.bindString(9, invalidReason);
        }
 
        String promoCode = entity.getPromoCode();
        if (promoCode != null) {
            stmt.bindString(10, promoCode);
        }
 
        String expiresOn = entity.getExpiresOn();
        if (expiresOn != null) {
            stmt.bindString(11, expiresOn);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key is the first, and a
        // NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subscription readEntity(Cursor cursor, int offset) {
        // Passes values to the Subscription constructor in ordinal order, so the constructor's
        // parameter list must follow this sequence. With offset 3, for example, isValid (ordinal
        // 7) is read from cursor column 10.
        Subscription entity = new Subscription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // planId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // paymentProcessor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // processorCustomerId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // processorSubscriptionId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // processorSubscriptionStatus
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // cancelAtPeriodEnd
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isValid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // invalidReason
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // promoCode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // expiresOn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subscription entity, int offset) {
        // Overwrites every field of the given Subscription with the same mapping as the
        // constructor form, so NULL columns set fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlanId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPaymentProcessor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProcessorCustomerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProcessorSubscriptionId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProcessorSubscriptionStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCancelAtPeriodEnd(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsValid(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setInvalidReason(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPromoCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExpiresOn(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subscription entity, long rowId) {
        // Sets the id SQLite assigned to the inserted row on the entity, so an object inserted
        // with a null id has its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subscription entity) {
        // Gives null for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that a Subscription can be changed in place through
        // its setters, which the three-argument readEntity uses.
        return true;
    }
}
