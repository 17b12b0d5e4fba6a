/*
 * Keeps the meeting settings in one Settings row, loaded through the shared DAO session under
 * DEFAULT_SETTINGS_ENTRY_ID. The constructor loads the row or stores defaults, so every later
 * method has a row to work on. Each public method locks this object, so reads never see a
 * half-made change. Each setter changes the in-memory Settings and then writes the whole row back
 * with insertOrReplace. Getters turn stored nulls into an empty password, false flags or quality
 * 40.
 */
package com.zenvatix.screenmeet.session.meeting;

import android.content.Context;

import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.Settings;
import com.zenvatix.screenmeet.model.SettingsDao;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.utilities.RandomPasswordGenerator;

/**
 * The meeting settings, kept in the single SETTINGS row with id DEFAULT_SETTINGS_ENTRY_ID. The row
 * is created with the defaults on first use, and every setter writes it back at once.
 */
public class SISettings {

    public static final long DEFAULT_SETTINGS_ENTRY_ID = 1;
    public static final int DEFAULT_IMAGE_QUALITY = 40;

    private final SettingsDao settingsDao;
    private Settings settings;

    /**
     * The Context argument is not read here; the DAO comes from SIDaoSession's shared session.
     */
    public SISettings(Context context) {
        settingsDao = SIDaoSession.sharedSession().getSettingsDao();
        Settings stored = settingsDao.load(DEFAULT_SETTINGS_ENTRY_ID);
        // On first use there is no row yet, so the defaults are written at once. A later load then
        // finds them.
        if (stored == null) {
            stored = defaults(null);
            settingsDao.insertOrReplace(stored);
        }
        settings = stored;
    }

    /**
     * Builds the row with the fixed id, image quality 40, false flags and the install referrer
     * passed in. The constructor passes null, and clearUserSettings passes the current referrer.
     */
    private static Settings defaults(String installReferrer) {
        return new Settings(DEFAULT_SETTINGS_ENTRY_ID, DEFAULT_IMAGE_QUALITY, null, null, "",
                false, false, false, false, false, installReferrer);
    }

    /**
     * Writes every column of the current object, not just the one changed. Two setters called in a
     * row therefore each store the full, up-to-date row.
     */
    private synchronized void save() {
        settingsDao.insertOrReplace(settings);
    }

    /**
     * Unboxing a null Boolean would throw NullPointerException, so a flag the row never set reads
     * as false.
     */
    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /** Takes over the room and the name of the user who signed in. */
    public synchronized void updateSettings(User user) {
        // A user with no room id keeps the current room name. The description is always replaced,
        // even by a null name.
        if (user.getRoomId() != null) {
            settings.setRoomName(user.getRoomId());
        }
        settings.setRoomDescription(user.getName());
        save();
    }

    /** Back to the defaults when another account signs in; the install referrer stays. */
    public synchronized void clearUserSettings() {
        // Replaces the whole object, so the room, password and every flag go back to their
        // defaults. It then saves, so the database agrees.
        settings = defaults(settings.getInstallReferrer());
        save();
    }

    public synchronized String getRoomName() {
        return settings.getRoomName();
    }

    public synchronized void setRoomName(String roomName) {
        settings.setRoomName(roomName);
        save();
    }

    public synchronized String getRoomDescription() {
        return settings.getRoomDescription();
    }

    public synchronized void setRoomDescription(String roomDescription) {
        settings.setRoomDescription(roomDescription);
        save();
    }

    /** Never null: no password is the empty string. */
    public synchronized String getPassword() {
        // An unset password in the row reads as "", never null.
        return settings.getPassword() == null ? "" : settings.getPassword();
    }

    /**
     * With notify set, RANDOM_PASSWORD_CHANGED is broadcast so that the screens showing the
     * password or the link refresh.
     */
    public void setPassword(String password, boolean notify) {
        // Only the write is locked. The broadcast goes out after the lock is released, so
        // receivers that read settings back do not wait on this lock.
        synchronized (this) {
            // A null password is stored as "", which keeps getPassword and the stored row in step.
            settings.setPassword(password == null ? "" : password);
            save();
        }
        if (notify) {
            IntentBroadcaster.send(RandomPasswordGenerator.RANDOM_PASSWORD_CHANGED);
        }
    }

    public synchronized boolean getPasswordProtected() {
        return isTrue(settings.getPasswordProtected());
    }

    public synchronized void setPasswordProtected(boolean passwordProtected) {
        settings.setPasswordProtected(passwordProtected);
        save();
    }

    public synchronized boolean getAskViewerName() {
        return isTrue(settings.getAskForViewerName());
    }

    public synchronized void setAskViewerName(boolean askViewerName) {
        settings.setAskForViewerName(askViewerName);
        save();
    }

    public synchronized boolean getAutomaticallyChangePassword() {
        return isTrue(settings.getAutomaticallyChangePassword());
    }

    public synchronized void setAutomaticallyChangePassword(boolean automaticallyChangePassword) {
        settings.setAutomaticallyChangePassword(automaticallyChangePassword);
        save();
    }

    public synchronized boolean getAddPasswwordToURL() {
        return isTrue(settings.getAddPasswordToURL());
    }

    public synchronized void setAddPasswwordToURL(boolean addPasswordToURL) {
        settings.setAddPasswordToURL(addPasswordToURL);
        save();
    }

    public synchronized int getImageQuality() {
        // A row whose quality is null reads as DEFAULT_IMAGE_QUALITY, which is 40.
        return settings.getImageQuality() == null ? DEFAULT_IMAGE_QUALITY : settings.getImageQuality();
    }

    public synchronized void setImageQuality(int imageQuality) {
        settings.setImageQuality(imageQuality);
        save();
    }

    public synchronized String getInstallReferrer() {
        return settings.getInstallReferrer();
    }
}
