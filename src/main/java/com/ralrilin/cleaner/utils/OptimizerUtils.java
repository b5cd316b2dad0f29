/*
 * Keeps per-feature last-clean timestamps and a boolean flag in one private SharedPreferences
 * file. Each ifNeed*Banner method compares the current wall-clock time against the stored
 * timestamp using that feature's Constants timeout. setLastCleanCheck has to be called after a
 * clean to restart a feature's interval. Until a feature has a stored time, its check reads -1 and
 * returns true.
 */
package com.ralrilin.cleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class OptimizerUtils {
    /**
     * The timestamps, keyed by CleanType names, and WE_REMOVE_APP share this one preferences file.
     */
    private static final String SP_CLEAN_CHECK = "sp_clean_check";
    private static final String WE_REMOVE_APP = "we_remove_app";

    public static boolean ifNeedJunkBanner(Context context) {
        Date date = new Date();
        long currentTime = date.getTime();

        // A never-set key gives -1, so the difference is now + 1, which is far above one hour, and
        // the banner is due. If the clock moves back past the stored time, the difference goes
        // negative and the result stays false until the clock catches up.
        if (currentTime - getLastCleanCheck(context, CleanType.JUNK_CLEANER) >= Constants.JUNK_TIMEOUT) {
            return true;
        }

        return false;
    }

    public static boolean ifNeedSpeedBoosterBanner(Context context) {
        Date date = new Date();
        long currentTime = date.getTime();

        if (currentTime - getLastCleanCheck(context, CleanType.SPEED_BOOSTER) >= Constants.SPEED_BOOSTER_TIMEOUT) {
            return true;
        }

        return false;
    }

    public static boolean ifNeedBatterSaverBanner(Context context) {
        Date date = new Date();
        long currentTime = date.getTime();

        if (currentTime - getLastCleanCheck(context, CleanType.BATTERY_SAVER) >= Constants.BATTERY_SAVER_TIMEOUT) {
            return true;
        }

        return false;
    }

    public static boolean ifNeedLargeFilesBanner(Context context) {
        Date date = new Date();
        long currentTime = date.getTime();

        // For example, after a clean at time T this returns true from T + 259,200,000 ms, three
        // days later.
        if (currentTime - getLastCleanCheck(context, CleanType.LARGE_FILES) >= Constants.LARGE_FILES_TIMEOUT) {
            return true;
        }

        return false;
    }

    public static boolean ifNeedDuplicatedPhotosBanner(Context context) {
        Date date = new Date();
        long currentTime = date.getTime();

        if (currentTime - getLastCleanCheck(context, CleanType.DUPLICATED_PHOTOS) >= Constants.DUPLICATED_PHOTOS_TIMEOUT) {
            return true;
        }

        return false;
    }

    public static void setLastCleanCheck(Context context, CleanType cleanType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE).edit();

        Date date = new Date();
        long currentTime = date.getTime();

        // The key is the enum constant's name, such as "JUNK_CLEANER". apply writes to disk in the
        // background, but later reads through the same preferences see the new value at once.
        editor.putLong(cleanType.toString(), currentTime).apply();
    }

    public static boolean isWeRemoveApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE);
        // Returns false until setWeRemoveApp has stored a value.
        return preferences.getBoolean(WE_REMOVE_APP, false);
    }

    public static void setWeRemoveApp(Context context, boolean weRemoveApp) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE).edit();

        editor.putBoolean(WE_REMOVE_APP, weRemoveApp).apply();
    }

    private static long getLastCleanCheck(Context context, CleanType cleanType) {
        SharedPreferences preferences = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE);
        return preferences.getLong(cleanType.toString(), -1);
    }

    /**
     * The constant names are stored as preference keys. Renaming one orphans its saved timestamp,
     * so that feature's check falls back to -1 and reports a banner as due.
     */
    public enum CleanType {
        JUNK_CLEANER,
        SPEED_BOOSTER,
        CPU_COOLER,
        BATTERY_SAVER,
        NOTIFICATIONS_CLEANER,
        LARGE_FILES,
        DUPLICATED_PHOTOS
    }
}
