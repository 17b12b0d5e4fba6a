/*
 * Reads and writes per-user settings in the private SharedPreferences file named UserPref: last
 * email, drawing color and width, tutorial and tooltip flags, and the last trial dialog time. Each
 * getter returns a default when its key was never written, and each setter stores one value and
 * applies it at once.
 */
package com.zenvatix.screenmeet.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;

public class UserPreferences {

    Context mContext;
    SharedPreferences mPref;
    SharedPreferences.Editor mEditor;

    private static final String PREF_NAME = "UserPref";
    private static final String KEY_LAST_USER_EMAIL = "lastUserEmail";
    private static final String KEY_DRAW_COLOR = "drawColor";
    private static final String KEY_DRAW_WIDTH = "drawWidth";
    private static final String KEY_TUTORIAL_SHOW = "TutorialShow";
    private static final String KEY_TOOL_TIP_SHOW = "ToolShow";
    private static final String KEY_LAST_TRIAL_DIALOG_SHOW_DATE = "lastTrialDialogDate";

    private @ColorInt int defaultDrawColor = 0xFFFFF500; // yellow
    private static final int defaultDrawWidth = 14;

    public UserPreferences(Context ctx){

        this.mContext = ctx;
        // MODE_PRIVATE: the file is readable only by this app.
        this.mPref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // One editor is created per instance and reused by every setter; apply updates the
        // in-memory preferences immediately and writes to disk in the background.
        this.mEditor = mPref.edit();
    }

    public void setLastUserEmail(String email){
        mEditor.putString(KEY_LAST_USER_EMAIL, email);
        mEditor.apply();
    }

    public String getLastUserEmail(){
        return mPref.getString(KEY_LAST_USER_EMAIL, "");
    }

    public void setDrawColor(@ColorInt int color){
        mEditor.putInt(KEY_DRAW_COLOR, color);
        mEditor.apply();
    }

    public @ColorInt int getDrawColor(){
        return mPref.getInt(KEY_DRAW_COLOR, defaultDrawColor);
    }

    public void setDrawWidth(int drawWidth){
        mEditor.putInt(KEY_DRAW_WIDTH, drawWidth);
        mEditor.apply();
    }

    public int getDrawWidth(){
        return mPref.getInt(KEY_DRAW_WIDTH, defaultDrawWidth);
    }

    /**
     * Passing null fails with a NullPointerException when the Boolean is unboxed for putBoolean;
     * the same holds for setToolTipShow.
     */
    public void setTutorialShow(Boolean show){
        mEditor.putBoolean(KEY_TUTORIAL_SHOW, show);
        mEditor.apply();
    }

    public Boolean getTutorialShow(){
        // Returns true until setTutorialShow stores a value.
        return mPref.getBoolean(KEY_TUTORIAL_SHOW, true);
    }

    public void setToolTipShow(Boolean show){
        mEditor.putBoolean(KEY_TOOL_TIP_SHOW, show);
        mEditor.apply();
    }

    public Boolean getToolTipShow(){
        return mPref.getBoolean(KEY_TOOL_TIP_SHOW, true);
    }

    public long getTrialDialogShowDate(){
        // With no stored date the current time is returned, so before the first
        // setTrialDialogShowDate call the time elapsed since this value is zero.
        return mPref.getLong(KEY_LAST_TRIAL_DIALOG_SHOW_DATE, System.currentTimeMillis());
    }

    public void setTrialDialogShowDate(long dateInMilis){
        mEditor.putLong(KEY_LAST_TRIAL_DIALOG_SHOW_DATE, dateInMilis);
        mEditor.apply();
    }

}
