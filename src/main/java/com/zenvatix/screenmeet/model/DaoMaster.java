/*
 * greenDAO master for schema version 29: it creates and drops all eight entity tables, registers
 * their DAO classes and opens DaoSession instances over the same database. Two SQLiteOpenHelper
 * subclasses handle an upgrade by dropping and recreating every table. The production helper first
 * saves the user and settings rows and writes them back after the tables are recreated. The saved
 * rows travel through static fields between saveCurrentData and restoreCurrentData, so those two
 * calls must run in that order within one upgrade.
 */
package com.zenvatix.screenmeet.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvatix.screenmeet.session.database.SIDaoMigration;
import com.zenvatix.screenmeet.session.database.SIDaoSession;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database; raising it
     * triggers onUpgrade in whichever helper is in use.
     */
    public static final int SCHEMA_VERSION = 29;

    /**
     * The flag is passed to each DAO's createTable. onCreate passes false because it runs only on
     * a fresh database.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SettingsDao.createTable(db, ifNotExists);
        PlanDao.createTable(db, ifNotExists);
        SubscriptionDao.createTable(db, ifNotExists);
        UsageDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        EndpointInfoDao.createTable(db, ifNotExists);
        ShareWordingDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
    }

    /**
     * The upgrade helpers pass true, which greenDAO's dropTable turns into DROP TABLE IF EXISTS,
     * so a table missing from the old schema does not stop the upgrade.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SettingsDao.dropTable(db, ifExists);
        PlanDao.dropTable(db, ifExists);
        SubscriptionDao.dropTable(db, ifExists);
        UsageDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        EndpointInfoDao.dropTable(db, ifExists);
        ShareWordingDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
    }

    /**
     * Hold the rows extracted during an upgrade until restoreCurrentData writes them back. Nothing
     * in this class resets them afterwards.
     */
    private static User savedUser = null;
    private static Settings savedSettings = null;

    public static void saveCurrentData(SQLiteDatabase db) {
        savedUser = SIDaoMigration.extractUser(db);
        savedSettings = SIDaoMigration.extractSettings(db);
    }

    public static void restoreCurrentData(SQLiteDatabase db) {
        // The flag is always written: it is true only when a user row was saved. An upgrade with
        // no saved user sets it to false, even if settings were restored.
        boolean mustAuthenticate = false;
        if (savedUser != null) {
            SIDaoMigration.restoreUser(db, savedUser);
            mustAuthenticate = true;
        }
        if (savedSettings != null) {
            SIDaoMigration.restoreSettings(db, savedSettings);
        }
        SIDaoSession.sharedSession().setShouldAuthenticateAfterMigration(mustAuthenticate);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION here makes SQLiteOpenHelper call onCreate for a new database
            // and onUpgrade when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in every table is lost; nothing is saved first.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    public static class ProductionOpenHelper extends OpenHelper {
        public ProductionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // This must run before dropAllTables because it reads the old tables.
            // restoreCurrentData must follow onCreate so that the tables it writes into exist
            // again.
            saveCurrentData(db);
            dropAllTables(db, true);
            onCreate(db);
            restoreCurrentData(db);
        }
    }

    /**
     * Registering each DAO class fills daoConfigMap, which newSession hands to DaoSession. A class
     * left out here would make DaoSession's lookup for it return null.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SettingsDao.class);
        registerDaoClass(PlanDao.class);
        registerDaoClass(SubscriptionDao.class);
        registerDaoClass(UsageDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(EndpointInfoDao.class);
        registerDaoClass(ShareWordingDao.class);
        registerDaoClass(EventDao.class);
    }
    
    /**
     * The default session uses IdentityScopeType.Session, so the session keeps the entity
     * instances it loads; the overload lets the caller choose another scope.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
