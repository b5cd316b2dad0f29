/*
 * Drives ActivityMain through its three running-app tools against three fake installed packages:
 * one running user app, one stopped and one system app. Each tool must list only the running one.
 * After a clean, reopening the booster or saver shows the empty view, and the cooler shows the
 * lowered temperature. That lasts until the timestamps the tool stored in its shared preferences
 * are shifted over five minutes back. After that, closing and reopening brings the first state
 * back. View lookups and the open tool come from MainScreenTest's static helpers, and
 * TestUtils.idleUntil waits for the tools' background scans.
 */
package com.brarario.batterysaver.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragment;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElementAdapter;
import com.brarario.batterysaver.speedBooster.SpeedBoosterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static com.brarario.batterysaver.main.MainScreenTest.openTool;
import static com.brarario.batterysaver.main.MainScreenTest.row;
import static com.brarario.batterysaver.main.MainScreenTest.text;
import static com.brarario.batterysaver.main.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed booster, CPU cooler and battery saver, which list the running apps, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RunningAppToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new activity is built in setUp for every test, after the packages are installed.
     */
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        // Each package differs only in its flags, so the tests can tell that stopped and system
        // apps are left out.
        install("org.example.running", "Running app", 0);
        install("org.example.stopped", "Stopped app", ApplicationInfo.FLAG_STOPPED);
        install("org.example.system", "System app", ApplicationInfo.FLAG_SYSTEM);
        // Granted before the activity is built, so it is already in place when the tools are
        // opened.
        TestUtils.grantUsageAccess();
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @Test
    public void speedBoosterHidesBoostedAppsForFiveMinutes() {
        open(R.id.boosterButton);
        assertOnlyRunningAppListed(R.id.runningAppsList);

        clean(R.string.speedBoosterCompleteTitle);
        open(R.id.boosterButton);
        // Every listed app was just cleaned, so the list is empty and its empty view shows.
        assertEquals(View.VISIBLE, view(activity, R.id.elementsEmptyView).getVisibility());

        // The name must match the preferences file the booster writes; a wrong name shifts nothing
        // and the list stays empty.
        fiveMinutesPass("com.brarario.batterysaver.speed_booster.cleared_elements");
        // Closing and reopening makes the tool scan again, this time reading the shifted times.
        back();
        open(R.id.boosterButton);
        assertOnlyRunningAppListed(R.id.runningAppsList);
    }

    @Test
    public void cpuCoolerShowsTheLoweredTemperatureForFiveMinutes() {
        open(R.id.coolerButton);
        // The label must hold a bare integer; anything else makes parseInt throw.
        int temperature = Integer.parseInt(text(activity, R.id.temperatureLabel));
        // The format argument 1 is the single running app the list should hold.
        assertEquals(activity.getString(R.string.cpuCoolerElementsDescription, 1), text(activity, R.id.elementsCountLabel));
        assertOnlyRunningAppListed(R.id.elementsList);

        // For the cooler, the completion screen's large title is the new temperature as a bare
        // integer.
        String cooled = clean(R.string.cpuCoolerMeasureLabel);
        assertTrue(Integer.parseInt(cooled) < temperature);
        open(R.id.coolerButton);
        assertEquals(cooled, text(activity, R.id.temperatureLabel));

        fiveMinutesPass("com.brarario.batterysaver.cpu_cooler.cooling_time");
        back();
        open(R.id.coolerButton);
        // After the cooling time expires, the first reading comes back.
        assertEquals(String.valueOf(temperature), text(activity, R.id.temperatureLabel));
    }

    @Test
    public void batterySaverShowsAppsInAGridAndHidesSavedOnesForFiveMinutes() {
        open(R.id.saverButton);
        RecyclerView grid = view(activity, R.id.elementsCollection);
        // The saver lays its apps out three to a row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertOnlyRunningAppListed(R.id.elementsCollection);

        clean(R.string.batterySaverCompleteTitle);
        open(R.id.saverButton);
        assertEquals(View.VISIBLE, view(activity, R.id.elementsEmptyView).getVisibility());

        fiveMinutesPass("com.brarario.batterysaver.battery_saver.cleared_elements");
        back();
        open(R.id.saverButton);
        assertOnlyRunningAppListed(R.id.elementsCollection);
    }

    /** A scan adds from its own thread; the list takes the app only when the main thread tells the view of it. */
    @Test
    public void scannedAppJoinsTheListOnTheMainThread() throws Exception {
        open(R.id.boosterButton);
        OptimizableElementAdapter<?> adapter = ((SpeedBoosterFragment) openTool(activity)).elementsAdapter;
        // The element is added from a thread other than the main one, which is what this test
        // exercises.
        Thread scan = new Thread(() -> adapter.addItem(new OptimizableElement(null, "Another app", "", "org.example.another", 2048, true)));
        scan.start();
        // Spins until the main looper holds pending work, which is the sign the add has been
        // posted to it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }

        // Posted but not yet run, so only the running app is counted.
        assertEquals(1, adapter.getItemCount());
        // Running the queued work on the main thread is what brings the count to two.
        shadowOf(Looper.getMainLooper()).idle();
        scan.join();
        assertEquals(2, adapter.getItemCount());
    }

    /** Installs an app whose APK file holds 2 KB. */
    private void install(String packageName, String label, int flags) throws Exception {
        // Every app gets a real 2048-byte file in the cache directory as its APK.
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), new byte[2048]);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Both source paths point at the same file.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Taps a main screen button and waits until the tool has scanned. */
    private void open(int button) {
        activity.findViewById(button).performClick();
        // Waits for a tool fragment, its view, and its loading view to be GONE, which together
        // mark the end of the scan.
        TestUtils.idleUntil(() -> openTool(activity) != null && openTool(activity).getView() != null
                && view(activity, R.id.loadingView).getVisibility() == View.GONE);
    }

    private void assertOnlyRunningAppListed(int listId) {
        ViewGroup list = view(activity, listId);
        // Exactly one row must be present before the title check, so stopped or system apps would
        // fail here.
        assertEquals(1, list.getChildCount());
        row(list, R.id.elementTitle, "Running app");
    }

    /**
     * Taps the tool's clean button, checks the message of the completion screen and goes back to the main
     * screen. Returns the completion screen's large title.
     */
    private String clean(int message) {
        view(activity, R.id.cleanButton).performClick();
        // Cleaning replaces the tool with the completion fragment asynchronously.
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(message), text(activity, R.id.completionMessage));
        // Read before going back, since the completion screen's views go away after that.
        String largeTitle = text(activity, R.id.completionLargeTitle);
        back();
        return largeTitle;
    }

    private void back() {
        view(activity, R.id.backButton).performClick();
        // Waits until no tool is open, so the next open starts from the main screen.
        TestUtils.idleUntil(() -> openTool(activity) == null);
    }

    /**
     * The app reads the wall clock (System.currentTimeMillis), which Robolectric leaves running: the times it
     * stored are moved 5 minutes and 1 ms back instead.
     */
    private void fiveMinutesPass(String preferencesName) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only Long values are shifted; other types stay as they were. For example, 1,000,000
        // becomes 1,000,000 − 300,001 = 699,999.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - 5 * 60 * 1000 - 1);
            }
        }
        // commit writes before returning, so the next open reads the shifted values.
        editor.commit();
    }
}
