package com.brarario.batterysaver.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the language chosen in the app and applies it to a context's resources.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE_KEY = "LocaleHelper.SelectedLanguage";

    /**
     * Applies the saved language; called before an activity's onCreate.
     */
    public static void onAttach(Context context) {
        setLocale(context, getCurrentLocale(context));
    }

    /**
     * The saved language code, or the device's language while none was chosen.
     */
    public static String getCurrentLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    /**
     * Saves the language and applies it at once.
     */
    public static void onChanged(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE_KEY, language).apply();
        setLocale(context, language);
    }

    private static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
