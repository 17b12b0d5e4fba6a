/*
 * Keeps one process-wide holder of the app's data-access objects, one per table, which setContext
 * creates by opening the writable database and starting a single session. setContext has to run
 * before any other method; until then every DAO field is null, and most helpers either skip their
 * work or throw a NullPointerException. The endpoint, user and share-wording helpers treat the
 * first loaded row as the single stored record. Analytics events are stored with their attributes
 * as JSON text, read back into event models, and deleted either all at once or oldest first by
 * rowid.
 */
package com.zenvatix.screenmeet.session.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.model.DaoMaster;
import com.zenvatix.screenmeet.model.DaoSession;
import com.zenvatix.screenmeet.model.EndpointInfo;
import com.zenvatix.screenmeet.model.EndpointInfoDao;
import com.zenvatix.screenmeet.model.Event;
import com.zenvatix.screenmeet.model.EventDao;
import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.PlanDao;
import com.zenvatix.screenmeet.model.SettingsDao;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.model.ShareWordingDao;
import com.zenvatix.screenmeet.model.SubscriptionDao;
import com.zenvatix.screenmeet.model.UsageDao;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.model.UserDao;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEvent;
import com.zenvatix.screenmeet.session.analytics.utils.SIAnalyticJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SIDaoSession
{
    /**
     * Set by setContext and used to read the database name from resources.
     */
    Context context;

    UserDao userDao;
    SettingsDao settingsDao;
    EndpointInfoDao endpointInfoDao;
    ShareWordingDao shareWordingDao;
    EventDao eventDao;
    PlanDao planDao;
    UsageDao usageDao;
    SubscriptionDao subscriptionDao;

    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    private boolean shouldAuthenticateAfterMigration;

    /**
     * The nested holder class creates the instance on first call, and class initialization makes
     * that creation happen once even across threads.
     */
    public static SIDaoSession sharedSession() { return Holder.INSTANCE; }

    private static class Holder
    {
        static final SIDaoSession INSTANCE = new SIDaoSession();
    }

    /**
     * Each call opens a new helper and session and replaces every DAO field.
     */
    public void setContext(Context c){
        context = c;
        setupDao();
    }

    private void setupDao()
    {
        // The database file name comes from a string resource.
        DaoMaster.ProductionOpenHelper masterHelper = new DaoMaster.ProductionOpenHelper(this.context, context.getResources().getString(R.string.database_name), null);

        // create database from helper
        SQLiteDatabase database = masterHelper.getWritableDatabase();

        DaoMaster master = new DaoMaster(database);
        DaoSession session = master.newSession();

        settingsDao = session.getSettingsDao();
        userDao = session.getUserDao();
        endpointInfoDao = session.getEndpointInfoDao();
        shareWordingDao = session.getShareWordingDao();
        eventDao = session.getEventDao();
        planDao = session.getPlanDao();
        usageDao = session.getUsageDao();
        subscriptionDao = session.getSubscriptionDao();
    }

    public SubscriptionDao getSubscriptionDao()
    {
        return subscriptionDao;
    }

    public SettingsDao getSettingsDao(){
        return settingsDao;
    }

    public UserDao getUserDao(){
        return userDao;
    }

    public EndpointInfoDao getEndpointInfoDao(){
        return endpointInfoDao;
    }

    public ShareWordingDao getShareWordingDao(){
        return shareWordingDao;
    }

    public PlanDao getPlanDao()
    {
        return planDao;
    }

    public UsageDao getUsageDao()
    {
        return usageDao;
    }

    // Loads if found, otherwise returns null
    public EndpointInfo getEndpoint(){
        EndpointInfo endpointInfo = null;

        // The null check covers calls made before setContext; load errors are printed and also
        // give null.
        if (endpointInfoDao != null) {
            try{
                List<EndpointInfo> endpointInfoList = endpointInfoDao.loadAll();
                if(endpointInfoList.size() > 0){
                    endpointInfo = endpointInfoList.get(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return endpointInfo;
    }

    public List<Plan> getAllPlans()
    {
        // Returns null before setup or when loading fails; otherwise the list, which may be empty.
        if (planDao != null) {
            try {
                return planDao.loadAll();
            } catch (Exception e) { e.printStackTrace(); }
        }

        return null;
    }

    public void updateEndpointInfo(String socketUrl){
        // A stored endpoint is required, because a null result here throws a NullPointerException
        // below.
        EndpointInfo endpointInfo = getEndpoint();
        // A URL differing only in letter case counts as unchanged, so no write happens.
        if(!endpointInfo.getSocketURL().equalsIgnoreCase(socketUrl)){
            endpointInfo.setSocketURL(socketUrl);
            endpointInfoDao.update(endpointInfo);
        }

        endpointInfo = getEndpoint();
        endpointInfo.getSocketURL();
    }

    public void updateUserNameOrEmail(String name, String email, String bearer){
        User user = getUser();
        // Needs a stored user whose bearer is non-null; the bearer changes only if it differs
        // ignoring case, while name and email are always overwritten.
        if(!user.getBearer().equalsIgnoreCase(bearer)){
            user.setBearer(bearer);
        }
        user.setEmail(email);
        user.setName(name);
        userDao.update(user);
    }

    // Loads if found, otherwise returns null
    public User getUser(){
        User userSmall = null;

        // The cast only holds if loadAll returns an ArrayList, otherwise a ClassCastException is
        // thrown.
        ArrayList<User> userList = (ArrayList<User>) userDao.loadAll();

        if(userList.size() > 0){
            userSmall = userList.get(0);
            // The ID must be decimal text that fits a long, such as "42" giving 42L, or a
            // NumberFormatException propagates.
            userSmall = userDao.loadDeep(Long.parseLong(userSmall.getId()));
        }

        return userSmall;
    }

    // Loads if found, otherwise returns null
    public ShareWording getShareWording(){
        ShareWording shareWording = null;

        ArrayList<ShareWording> shareWordingList = (ArrayList<ShareWording>) shareWordingDao.loadAll();

        if(shareWordingList.size() > 0){
            shareWording = shareWordingList.get(0);
        }

        return shareWording;
    }

    // Saves an analytics event locally
    public void saveEvent(SIAnalyticEvent eventModel){
        Event eventEntity = new Event();
        eventEntity.setEventName(eventModel.getEventName());
        eventEntity.setCid(eventModel.getCid());
        eventEntity.setTimestamp(eventModel.getTimestamp());
        // The attribute map becomes a JSON string, which fetchPendingEvents parses back into a
        // map.
        JSONObject json = new JSONObject(eventModel.getAttributes());
        String stringJson = json.toString();
        eventEntity.setAttributes( stringJson );
        // Before setup the event is dropped without any error.
        if (eventDao != null) { eventDao.insert(eventEntity); }
    }

    // Extract pending events back into an SIAnalytic Event
    public ArrayList<SIAnalyticEvent> fetchPendingEvents(){
        // Stays null only when the DAO is not set up; with no stored events an empty list is
        // returned.
        ArrayList<SIAnalyticEvent> events = null;

        List<Event> eventEntities = null;

        if (eventDao != null) { eventEntities = eventDao.loadAll(); }

        if (eventEntities != null ){

            events = new ArrayList<>();

            for (Event eventEntity: eventEntities) {

                SIAnalyticEvent eventModel = new SIAnalyticEvent();
                eventModel.setTimestamp(eventEntity.getTimestamp());
                eventModel.setCid(eventEntity.getCid());
                eventModel.setEventName(eventEntity.getEventName());

                try {
                    JSONObject json = new JSONObject( eventEntity.getAttributes() );
                    HashMap<String, Object> map = SIAnalyticJSON.jsonToMap(json);
                    eventModel.setAttributes( map );
                } catch (JSONException ex){
                    ex.printStackTrace();
                } finally {
                    // Runs even when the JSON fails to parse, so the event is still returned, just
                    // without attributes.
                    events.add( eventModel );
                }
            }
        }

        return events;
    }

    public void removeAllEvents()
    {
        eventDao.deleteAll();
    }

    /**
     * Removes the first count stored events, in the order fetchPendingEvents returns them.
     */
    public void removeOldestEvents(int count) {
        // The count is bound as the LIMIT, so 3 deletes the three lowest rowids, a count above the
        // row total deletes all rows, and in SQLite a negative limit also deletes all.
        eventDao.getDatabase().execSQL("DELETE FROM " + EventDao.TABLENAME + " WHERE rowid IN (SELECT rowid FROM "
                + EventDao.TABLENAME + " ORDER BY rowid LIMIT ?)", new Object[] {count});
    }

    public void removeAllUsers(){
        userDao.deleteAll();
    }

    public boolean isShouldAuthenticateAfterMigration()
    {
        return shouldAuthenticateAfterMigration;
    }
    public void setShouldAuthenticateAfterMigration(boolean shouldAuthenticateAfterMigration)
    {
        this.shouldAuthenticateAfterMigration = shouldAuthenticateAfterMigration;
    }
}
