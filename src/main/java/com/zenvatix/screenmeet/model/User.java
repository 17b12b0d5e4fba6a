/*
 * Holds one user's account fields and foreign key ids, and loads the linked Plan, Subscription and
 * Usage lazily through a DAO session. __setDaoSession attaches the entity, and both the relation
 * getters and delete, update and refresh throw a DaoException until it has been called with a
 * non-null session. Each relation caches the loaded object together with the key it was loaded
 * for, and reloads when the id field no longer matches that key. The relation setters update the
 * object, the id and the cached key together, so a later getter returns the given object without a
 * database read.
 */
package com.zenvatix.screenmeet.model;

import de.greenrobot.dao.DaoException;

public class User {

    private String email;
    private String name;
    private String id;
    private String bearer;
    private String roomId;
    /**
     * The following three ids are foreign keys; only the relation getters and setters read or
     * write them beyond the plain accessors.
     */
    private Integer authType;
    private Long planId;
    private Long subscriptionId;
    private Long usageId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * The cached Plan, valid only while plan__resolvedKey equals planId.
     */
    private Plan plan;
    /**
     * The planId value the cached plan was loaded or set for; null means not yet resolved.
     */
    private Long plan__resolvedKey;

    private Subscription subscription;
    private Long subscription__resolvedKey;

    private Usage usage;
    private Long usage__resolvedKey;


    public User() {
    }

    public User(String id) {
        this.id = id;
    }

    /**
     * Sets only the column values; the relation caches stay empty, so the first relation getter
     * call loads from the database.
     */
    public User(String email, String name, String id, String bearer, String roomId, Integer authType, Long planId, Long subscriptionId, Long usageId) {
        this.email = email;
        this.name = name;
        this.id = id;
        this.bearer = bearer;
        this.roomId = roomId;
        this.authType = authType;
        this.planId = planId;
        this.subscriptionId = subscriptionId;
        this.usageId = usageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBearer() {
        return bearer;
    }

    public void setBearer(String bearer) {
        this.bearer = bearer;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Long getUsageId() {
        return usageId;
    }

    public void setUsageId(Long usageId) {
        this.usageId = usageId;
    }

    /** To-one relationship, resolved on first access. */
    public Plan getPlan() {
        // The id is read once, so the check, the load and the cached key all use the same value
        // even if planId changes during the call.
        Long __key = this.planId;
        // Reloads when nothing is cached yet or planId has changed since, e.g. cached for 5 and
        // then setPlanId(7), so the next call loads plan 7. When planId is null the resolved key
        // stays null, so each call goes through the load again.
        if (plan__resolvedKey == null || !plan__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PlanDao targetDao = daoSession.getPlanDao();
            Plan planNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the object and its key change
            // together so another thread never sees one without the other.
            synchronized (this) {
                plan = planNew;
            	plan__resolvedKey = __key;
            }
        }
        return plan;
    }

    public void setPlan(Plan plan) {
        synchronized (this) {
            this.plan = plan;
            // The id is taken from the given object, and null clears it; setting the resolved key
            // to that id lets getPlan return this object without reloading.
            planId = plan == null ? null : plan.getId();
            plan__resolvedKey = planId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Subscription getSubscription() {
        Long __key = this.subscriptionId;
        // Same caching rule as getPlan, keyed on subscriptionId.
        if (subscription__resolvedKey == null || !subscription__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SubscriptionDao targetDao = daoSession.getSubscriptionDao();
            Subscription subscriptionNew = targetDao.load(__key);
            synchronized (this) {
                subscription = subscriptionNew;
            	subscription__resolvedKey = __key;
            }
        }
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        synchronized (this) {
            this.subscription = subscription;
            // Keeps subscriptionId and the cached key in step with the given object, as setPlan
            // does.
            subscriptionId = subscription == null ? null : subscription.getId();
            subscription__resolvedKey = subscriptionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Usage getUsage() {
        Long __key = this.usageId;
        // Same caching rule as getPlan, keyed on usageId.
        if (usage__resolvedKey == null || !usage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UsageDao targetDao = daoSession.getUsageDao();
            Usage usageNew = targetDao.load(__key);
            synchronized (this) {
                usage = usageNew;
            	usage__resolvedKey = __key;
            }
        }
        return usage;
    }

    public void setUsage(Usage usage) {
        synchronized (this) {
            this.usage = usage;
            // Keeps usageId and the cached key in step with the given object, as setPlan does.
            usageId = usage == null ? null : usage.getId();
            usage__resolvedKey = usageId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes all current field values back through the attached UserDao.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this object's fields from the database, replacing unsaved changes.
        myDao.refresh(this);
    }

}
