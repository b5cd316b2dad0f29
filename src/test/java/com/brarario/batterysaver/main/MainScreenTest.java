/*
 * Tests the main screen and its boost button. The battery level comes from a sticky broadcast, and
 * the boost level from the shadowed memory info and StatFs. Without usage access, each of the four
 * tools that need it asks for it and opens nothing; with access, each button opens its own
 * fragment in the main fragment's menuFrame. Boost opens the tool whose stored cleaning time is
 * oldest, and other tests reuse the public static helpers for finding the open tool, its views and
 * list rows.
 */
package com.brarario.batterysaver.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.batterySaver.BatterySaverFragment;
import com.brarario.batterysaver.cpuCooler.CPUCoolerFragment;
import com.brarario.batterysaver.favouriteTools.largeFiles.LargeFilesFragment;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragment;
import com.brarario.batterysaver.junkCleaner.JunkCleanerFragment;
import com.brarario.batterysaver.speedBooster.SpeedBoosterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its boost button, tapped as a person would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void showsLevelsAndEachButtonOpensItsTool() {
        Context context = RuntimeEnvironment.getApplication();
        // Level 45 on a scale of 100 shows as "45%".
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB available of 4 GiB total is 25% free RAM.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 50 of 100 blocks available is 50% free internal storage. Averaged with RAM's 25%, that
        // gives 37.5, which matches the 38 expected in the boost label.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertEquals("45%", text(activity, R.id.batteryLevelLabel));
        // free: RAM 25%, internal storage 50%, no external storage
        assertEquals(context.getString(R.string.boostButtonLabelUsed, 38), text(activity, R.id.boostLevelLabel));
        // With no cleaning time stored, the boost suggests the junk cleaner.
        assertEquals(context.getString(R.string.junkCleanerBoostTitle), text(activity, R.id.boostLabel));

        // as on a device where the user has not yet given usage access
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The large files and settings buttons are left out here; the next loop shows they open
        // without usage access.
        for (int button : new int[]{R.id.junkButton, R.id.boosterButton, R.id.coolerButton, R.id.saverButton}) {
            activity.findViewById(button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(context.getString(R.string.usageAccessPermissionsRequestTitle), shadowOf(dialog).getTitle().toString());
            dialog.dismiss();
            TestUtils.idleUntil(() -> true);
            // Dismissing the request opens no tool.
            assertNull(openTool(activity));
        }

        TestUtils.grantUsageAccess();
        // Buttons and tool classes are paired by index.
        int[] buttons = {R.id.junkButton, R.id.boosterButton, R.id.coolerButton, R.id.saverButton, R.id.cleanerButton, R.id.setting};
        Class<?>[] tools = {JunkCleanerFragment.class, SpeedBoosterFragment.class, CPUCoolerFragment.class,
                BatterySaverFragment.class, LargeFilesFragment.class, UserFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            TestUtils.idleUntil(() -> true);
            // Each click replaces what menuFrame holds, so openTool returns the tool that button
            // opened.
            assertSame(tools[i], openTool(activity).getClass());
        }
    }

    @Test
    public void boostCleansTheLeastRecentlyCleanedToolAtOnce() {
        TestUtils.grantUsageAccess();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        activity.findViewById(R.id.boostButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(R.string.junkCleanerTitle), text(activity, R.id.backTitle));
        // the clean pass stores its time just after it has shown the completion screen
        TestUtils.idleUntil(() -> new JunkCleanerFragment().getLastCleaningTime(activity) > 0);

        // Back from the completion screen returns to the main screen, where the suggestion is
        // refreshed.
        view(activity, R.id.backButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) == null);
        // The junk cleaner now has a cleaning time, and the speed booster is suggested next.
        assertEquals(activity.getString(R.string.speedBoosterBoostTitle), text(activity, R.id.boostLabel));

        activity.findViewById(R.id.boostButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(R.string.speedBoosterTitle), text(activity, R.id.backTitle));
        assertEquals(activity.getString(R.string.speedBoosterCompleteTitle), text(activity, R.id.completionMessage));
    }

    @Test
    public void boostPicksTheToolCleanedLongestAgo() {
        TestUtils.grantUsageAccess();
        // cleaned in this order: CPU cooler, speed booster, junk cleaner; the battery saver never
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("CPUCoolerFragment_fragmentLastCleaningTime", 1000)
                .putLong("SpeedBoosterFragment_fragmentLastCleaningTime", 2000)
                .putLong("JunkCleanerFragment_fragmentLastCleaningTime", 3000).commit();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The battery saver has no stored time, so it counts as cleaned longest ago and is
        // suggested before any click.
        assertEquals(activity.getString(R.string.batterySaverBoostTitle), text(activity, R.id.boostLabel));

        activity.findViewById(R.id.boostButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(R.string.batterySaverTitle), text(activity, R.id.backTitle));
    }

    @Test
    public void duplicatedPhotosOpenersStartTheDuplicatePhotosScreen() {
        TestUtils.grantUsageAccess();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        MainFragment.openDuplicatedPhotos();
        // getNextStartedActivity consumes the intent, so the next assert checks only the intent
        // from the second opener.
        assertEquals(DuplicateImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainFragment.clearDuplicatedPhotos();
        assertEquals(DuplicateImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationCleanerStartupOpensNothingWhileThereIsNone() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // A MainFragment added alone with this startup action, outside the activity's own main
        // fragment.
        MainFragment main = new MainFragment();
        main.setStartupAction(StartupAction.OPEN_NOTIFICATION_CLEANER);

        // commitNow adds the fragment synchronously, so its state can be checked right away.
        activity.getSupportFragmentManager().beginTransaction().add(main, null).commitNow();

        assertTrue(main.isAdded());
        assertNull(main.getChildFragmentManager().findFragmentById(R.id.menuFrame));
    }

    /** The screen open in the main tab's menuFrame, or null. */
    public static Fragment openTool(ActivityMain activity) {
        // The main fragment is taken to be the first fragment in the activity's manager.
        Fragment main = activity.getSupportFragmentManager().getFragments().get(0);
        return main.getChildFragmentManager().findFragmentById(R.id.menuFrame);
    }

    /** The view with this id on the screen shown on top. */
    public static <T extends View> T view(ActivityMain activity, int id) {
        Fragment tool = openTool(activity);
        // The open tool's view is tried first, so an id found in both the tool and the activity
        // resolves to the tool's copy.
        return tool != null && tool.getView().findViewById(id) != null ? tool.getView().findViewById(id) : activity.findViewById(id);
    }

    /** The row of a list whose text view titleId shows this title. */
    public static View row(ViewGroup list, int titleId, String title) {
        View row = findRow(list, titleId, title);
        if (row == null) {
            // The failure message names the title that was searched for.
            throw new AssertionError(title + " is not listed");
        }
        return row;
    }

    /** The row of a list whose text view titleId shows this title, or null. */
    public static View findRow(ViewGroup list, int titleId, String title) {
        // Only direct children of the list are rows; the title can sit at any depth inside a row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(titleId);
            if (label != null && title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the view with this id on the screen shown on top. */
    public static String text(ActivityMain activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }
}
