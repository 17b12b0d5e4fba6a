/*
 * Maps User objects to the SQLite USER table through greenDAO's AbstractDao, keyed by a text ID
 * that the caller supplies rather than by the row id. Besides the usual binding and reading
 * overrides, it can load a user with its plan, subscription and usage in one LEFT JOIN query:
 * getSelectDeep builds and caches the SELECT, loadDeep adds the WHERE clause and runs it, and
 * loadCurrentDeep splits the single result row into the four entities by column offset. Those deep
 * paths and attachEntity use the DaoSession, which only the two-argument constructor stores.
 */
package com.zenvatix.screenmeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Email = new Property(0, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The key is ordinal 2, the third column, so readKey reads offset + 2 rather than the
         * first column.
         */
        public final static Property Id = new Property(2, String.class, "id", true, "ID");
        public final static Property Bearer = new Property(3, String.class, "bearer", false, "BEARER");
        public final static Property RoomId = new Property(4, String.class, "roomId", false, "ROOM_ID");
        public final static Property AuthType = new Property(5, Integer.class, "authType", false, "AUTH_TYPE");
        /**
         * These three ids are matched against the _id columns of PLAN, SUBSCRIPTION and USAGE in
         * getSelectDeep.
         */
        public final static Property PlanId = new Property(6, Long.class, "planId", false, "PLAN_ID");
        public final static Property SubscriptionId = new Property(7, Long.class, "subscriptionId", false, "SUBSCRIPTION_ID");
        public final static Property UsageId = new Property(8, Long.class, "usageId", false, "USAGE_ID");
    }

    /**
     * Source of the plan, subscription and usage DAOs for the deep query; stays null when the
     * one-argument constructor is used.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT primary key is not an alias of the row id, so SQLite never fills it in: each User
        // needs its id set before insert, and a null id violates NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"EMAIL\" TEXT," + // 0: email
                "\"NAME\" TEXT," + // 1: name
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 2: id
                "\"BEARER\" TEXT," + // 3: bearer
                "\"ROOM_ID\" TEXT," + // 4: roomId
                "\"AUTH_TYPE\" INTEGER," + // 5: authType
                "\"PLAN_ID\" INTEGER," + // 6: planId
                "\"SUBSCRIPTION_ID\" INTEGER," + // 7: subscriptionId
                "\"USAGE_ID\" INTEGER);"); // 8: usageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clears the previous entity's values so that each null field skipped below is bound as
        // NULL.
        stmt.clearBindings();
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(1, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String id = entity.getId();
        if (id != null) {
            // A null id leaves index 3 unbound, which SQLite treats as NULL and the NOT NULL
            // constraint rejects.
            stmt.bindString(3, id);
        }
 
        String bearer = entity.getBearer();
        if (bearer != null) {
            stmt.bindString(4, bearer);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(5, roomId);
        }
 
        Integer authType = entity.getAuthType();
        if (authType != null) {
            stmt.bindLong(6, authType);
        }
 
        Long planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindLong(7, planId);
        }
 
        Long subscriptionId = entity.getSubscriptionId();
        if (subscriptionId != null) {
            stmt.bindLong(8, subscriptionId);
        }
 
        Long usageId = entity.getUsageId();
        if (usageId != null) {
            stmt.bindLong(9, usageId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Reads from the given offset; the deep path reads the user at offset 0 because its
        // columns come first in the joined row.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // email
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bearer
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // roomId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // authType
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // planId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // subscriptionId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // usageId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setEmail(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBearer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRoomId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPlanId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSubscriptionId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUsageId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The row id is not this table's key, so the entity's own text id is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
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

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Gives the entity the session its plan, subscription and usage getters load through.
        entity.__setDaoSession(daoSession);
    }

    /**
     * Cached text of the deep SELECT, built on first use by getSelectDeep and reused by every
     * later loadDeep on this DAO.
     */
    private String selectDeep;

    /** The user's columns followed by those of its plan, subscription and usage (each may be missing). */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order here, user then plan then subscription then usage, is the order
            // loadCurrentDeep walks with its offset; the two must change together.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPlanDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getSubscriptionDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getUsageDao().getAllColumns());
            builder.append(" FROM \"USER\" T");
            // LEFT JOIN keeps a user whose plan, subscription or usage row is missing; that
            // table's columns then come back NULL.
            builder.append(" LEFT JOIN \"PLAN\" T0 ON T.\"PLAN_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN \"SUBSCRIPTION\" T1 ON T.\"SUBSCRIPTION_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN \"USAGE\" T2 ON T.\"USAGE_ID\"=T2.\"_id\"");
            // The trailing space lets loadDeep append WHERE directly after the cached text.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected User loadCurrentDeep(Cursor cursor, boolean lock) {
        User entity = loadCurrent(cursor, 0, lock);
        // The plan's columns start right after the user's nine, so the offset begins at 9.
        int offset = getAllColumns().length;

        // A relation whose row is missing reads as null, which also clears its id on the user.
        Plan plan = loadCurrentOther(daoSession.getPlanDao(), cursor, offset);
        entity.setPlan(plan);
        // Advances past the plan's columns; the usage offset ends as 9 plus the plan and
        // subscription column counts.
        offset += daoSession.getPlanDao().getAllColumns().length;

        Subscription subscription = loadCurrentOther(daoSession.getSubscriptionDao(), cursor, offset);
        entity.setSubscription(subscription);
        offset += daoSession.getSubscriptionDao().getAllColumns().length;

        // Usage columns are last in the SELECT, so the offset needs no further step; its five
        // columns end the row.
        Usage usage = loadCurrentOther(daoSession.getUsageDao(), cursor, offset);
        entity.setUsage(usage);

        return entity;
    }

    /** Loads the user with the given id together with its plan, subscription and usage; null if there is none. */
    public User loadDeep(Long key) {
        // Checks that the table has exactly one primary key column, since the WHERE clause
        // compares a single value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Copies the cached prefix so that appending the WHERE clause leaves selectDeep unchanged.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a comparison of T's key column against a ? placeholder, filled by the argument
        // below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        // The key is passed as its decimal text, the query's one bound argument.
        Cursor cursor = db.rawQuery(builder.toString(), new String[] { key.toString() });

        try {
            if (!cursor.moveToFirst()) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally, so the cursor is released on the null return, the normal return
            // and the exception alike.
            cursor.close();
        }
    }

}
