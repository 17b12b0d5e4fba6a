/*
 * Builds one DAO per entity over a shared database, gives each its own copy of the configuration
 * from DaoMaster, and registers each DAO under its entity class. Copying the config lets every
 * session get a separate identity scope of the requested type while DaoMaster's map stays
 * unchanged. clear empties all eight identity scopes, and the getters return the DAOs built once
 * in the constructor.
 */
package com.zenvatix.screenmeet.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Cloned for each session; each holds this session's identity scope, which clear empties.
     */
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig planDaoConfig;
    private final DaoConfig subscriptionDaoConfig;
    private final DaoConfig usageDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig endpointInfoDaoConfig;
    private final DaoConfig shareWordingDaoConfig;
    private final DaoConfig eventDaoConfig;

    private final SettingsDao settingsDao;
    private final PlanDao planDao;
    private final SubscriptionDao subscriptionDao;
    private final UsageDao usageDao;
    private final UserDao userDao;
    private final EndpointInfoDao endpointInfoDao;
    private final ShareWordingDao shareWordingDao;
    private final EventDao eventDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes, because each get is
     * followed directly by clone.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone comes before initIdentityScope so the scope is set on this session's copy, not
        // on the config held by DaoMaster.
        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        planDaoConfig = daoConfigMap.get(PlanDao.class).clone();
        planDaoConfig.initIdentityScope(type);

        subscriptionDaoConfig = daoConfigMap.get(SubscriptionDao.class).clone();
        subscriptionDaoConfig.initIdentityScope(type);

        usageDaoConfig = daoConfigMap.get(UsageDao.class).clone();
        usageDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        endpointInfoDaoConfig = daoConfigMap.get(EndpointInfoDao.class).clone();
        endpointInfoDaoConfig.initIdentityScope(type);

        shareWordingDaoConfig = daoConfigMap.get(ShareWordingDao.class).clone();
        shareWordingDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each one receives this
        // session.
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        planDao = new PlanDao(planDaoConfig, this);
        subscriptionDao = new SubscriptionDao(subscriptionDaoConfig, this);
        usageDao = new UsageDao(usageDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        endpointInfoDao = new EndpointInfoDao(endpointInfoDaoConfig, this);
        shareWordingDao = new ShareWordingDao(shareWordingDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);

        // registerDao maps the entity class to its DAO so that the base session's generic entity
        // methods can find the right DAO.
        registerDao(Settings.class, settingsDao);
        registerDao(Plan.class, planDao);
        registerDao(Subscription.class, subscriptionDao);
        registerDao(Usage.class, usageDao);
        registerDao(User.class, userDao);
        registerDao(EndpointInfo.class, endpointInfoDao);
        registerDao(ShareWording.class, shareWordingDao);
        registerDao(Event.class, eventDao);
    }
    
    /**
     * Only the in-memory scopes are emptied and database rows stay. After this, the next load
     * reads an entity from the database instead of returning a kept instance.
     */
    public void clear() {
        settingsDaoConfig.getIdentityScope().clear();
        planDaoConfig.getIdentityScope().clear();
        subscriptionDaoConfig.getIdentityScope().clear();
        usageDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        endpointInfoDaoConfig.getIdentityScope().clear();
        shareWordingDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the life of the session.
     */
    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public PlanDao getPlanDao() {
        return planDao;
    }

    public SubscriptionDao getSubscriptionDao() {
        return subscriptionDao;
    }

    public UsageDao getUsageDao() {
        return usageDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public EndpointInfoDao getEndpointInfoDao() {
        return endpointInfoDao;
    }

    public ShareWordingDao getShareWordingDao() {
        return shareWordingDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }
    
}
