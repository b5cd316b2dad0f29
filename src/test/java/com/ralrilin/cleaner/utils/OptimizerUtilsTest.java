/*
 * Checks that each of the five banner predicates in OptimizerUtils shows a banner only when its
 * clean type's last check is missing or older than that type's timeout. Each type is stored in the
 * "sp_clean_check" preferences under its own name. check therefore writes that entry through
 * setLastCleanCheck, or directly with chosen times, and reads the predicate after each write.
 */
package com.ralrilin.cleaner.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OptimizerUtilsTest {

    @Test
    public void bannersAnswerByTheirTimeouts() {
        Context context = RuntimeEnvironment.getApplication();
        // The type name is the assertion message, so a failure says which predicate broke. Each
        // type uses its own key, so the checks do not affect each other.
        check(context, OptimizerUtils.CleanType.JUNK_CLEANER, Constants.JUNK_TIMEOUT, OptimizerUtils::ifNeedJunkBanner);
        check(context, OptimizerUtils.CleanType.SPEED_BOOSTER, Constants.SPEED_BOOSTER_TIMEOUT, OptimizerUtils::ifNeedSpeedBoosterBanner);
        check(context, OptimizerUtils.CleanType.BATTERY_SAVER, Constants.BATTERY_SAVER_TIMEOUT, OptimizerUtils::ifNeedBatterSaverBanner);
        check(context, OptimizerUtils.CleanType.LARGE_FILES, Constants.LARGE_FILES_TIMEOUT, OptimizerUtils::ifNeedLargeFilesBanner);
        check(context, OptimizerUtils.CleanType.DUPLICATED_PHOTOS, Constants.DUPLICATED_PHOTOS_TIMEOUT, OptimizerUtils::ifNeedDuplicatedPhotosBanner);
    }

    /** Never checked: banner; just checked: none; checked a minute inside or past the timeout. */
    private static void check(Context context, OptimizerUtils.CleanType type, long timeout, Predicate<Context> banner) {
        // This assumes the preferences hold no entry yet for this type.
        assertEquals(type.name(), true, banner.test(context));
        OptimizerUtils.setLastCleanCheck(context, type);
        assertEquals(type.name(), false, banner.test(context));
        long now = System.currentTimeMillis();
        // commit writes synchronously, so the predicate sees the value. With a one-hour timeout,
        // the stamp is 59 minutes old, still inside it.
        context.getSharedPreferences("sp_clean_check", Context.MODE_PRIVATE).edit().putLong(type.name(), now - timeout + 60000).commit();
        assertEquals(type.name(), false, banner.test(context));
        // With the same one-hour timeout, the stamp is 61 minutes old, past it, so the banner is
        // due again.
        context.getSharedPreferences("sp_clean_check", Context.MODE_PRIVATE).edit().putLong(type.name(), now - timeout - 60000).commit();
        assertEquals(type.name(), true, banner.test(context));
    }
}
