/*
 * Keeps ad settings as strings in a private preferences file named "ad_preferences", one key per
 * setter. Every setter writes through put, and getAM_AppID is the only reader. A later call for
 * the same key replaces the earlier value, so setters can run in any order.
 */
package com.brarario.batterysaver.AD;

import android.content.Context;
import android.content.SharedPreferences;

/** The ad settings of the last fetched configuration, kept in SharedPreferences. */
public class AppPrefrence {
    private final SharedPreferences preferences;

    public AppPrefrence(Context context) {
        preferences = context.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE);
    }

    /**
     * apply changes the in-memory values at once and writes to disk in the background, so a
     * getAM_AppID right after setAM_AppID already sees the new value.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns an empty string, not null, while nothing is stored under "AM_AppID".
     */
    public String getAM_AppID() {
        return preferences.getString("AM_AppID", "");
    }

    public void setAds_On_Off(String value) {
        put("Ads_On_Off", value);
    }

    public void setAM_FB_Priority(String value) {
        put("AM_FB_Priority", value);
    }

    public void setAM_AppID(String value) {
        put("AM_AppID", value);
    }

    /**
     * The key keeps this exact spelling, so any reader must use "AM_INTERTITIAL" as written here.
     */
    public void setAM_INTERTITIAL(String value) {
        put("AM_INTERTITIAL", value);
    }

    public void setAM_BETA(String value) {
        put("AM_BETA", value);
    }

    public void setAM_NATIVE_BIG_HOME(String value) {
        put("AM_NATIVE_BIG_HOME", value);
    }

    public void setAM_RECT_BIG_HOME(String value) {
        put("AM_RECT_BIG_HOME", value);
    }

    public void setAM_Adaptive_Banner(String value) {
        put("AM_Adaptive_Banner", value);
    }

    public void setFB_AppID(String value) {
        put("FB_AppID", value);
    }

    public void setFB_INTERTITIAL(String value) {
        put("FB_INTERTITIAL", value);
    }

    public void setFB_NATIVE_BIG_HOME(String value) {
        put("FB_NATIVE_BIG_HOME", value);
    }

    public void setFB_Native_Banner_HOME(String value) {
        put("FB_Native_Banner_HOME", value);
    }

    public void setFB_RECT_BIG_HOME(String value) {
        put("FB_RECT_BIG_HOME", value);
    }

    public void setFB_BANNER_HOME(String value) {
        put("FB_BANNER_HOME", value);
    }
}
