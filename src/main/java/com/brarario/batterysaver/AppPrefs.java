package com.brarario.batterysaver;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * App-wide values kept in SharedPreferences. The image tag is the language whose flag the
 * language setting highlights.
 */
public class AppPrefs {
    private static final String APP_PREFERENCES_STORAGE = "com.brarario.batterysaver.app_prefs";
    private static final String IMAGE_TAG_KEY = "imagetag";

    private final SharedPreferences preferences;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences(APP_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * Never null: until a language is chosen this is English, the flag highlighted by default.
     */
    public String getimagetag() {
        return preferences.getString(IMAGE_TAG_KEY, Locale.ENGLISH.getLanguage());
    }

    public void setimagetag(String imageTag) {
        preferences.edit().putString(IMAGE_TAG_KEY, imageTag).apply();
    }
}
