/*
 * Uses the junk cleaner the way a user would, starting from the main screen. The tests check three
 * things: old APKs are listed with their sizes and only the ticked ones are deleted; caches and
 * app data are cleaned with the default selection; and Back pressed during a scan returns at once
 * and leaves nothing that the next scan counts twice. Views are found through the MainScreenTest
 * helpers, which look at the tool on top. Apps and files come from FavouriteToolsTest.
 */
package com.brarario.batterysaver.junkCleaner;

import android.app.usage.StorageStatsManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.favouriteTools.FavouriteToolsTest;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragment;
import com.brarario.batterysaver.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.brarario.batterysaver.main.MainScreenTest.openTool;
import static com.brarario.batterysaver.main.MainScreenTest.row;
import static com.brarario.batterysaver.main.MainScreenTest.text;
import static com.brarario.batterysaver.main.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The junk cleaner, opened from the main screen and used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    @Test
    public void oldApkIsListedAndCleaned() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        apk.getParentFile().mkdirs();
        // 3072 bytes shows as 3.00 KB. With the 1024-byte APK at the storage root, the category
        // adds up to 4096 bytes, or 4.00 KB.
        Files.write(apk.toPath(), new byte[3072]);
        File kept = new File(Environment.getExternalStorageDirectory(), "kept.apk");
        Files.write(kept.toPath(), new byte[1024]);
        TestUtils.grantUsageAccess();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        activity.findViewById(R.id.junkButton).performClick();
        TestUtils.idleUntil(() -> view(activity, R.id.junksLoadingBar).getVisibility() == View.GONE);
        View category = row(view(activity, R.id.junksList), R.id.junkTitle, activity.getString(R.string.cleanOldAPKText));
        // 4.00 KB means both APKs are counted, the one in Download and the one at the root.
        assertEquals("4.00 KB", ((TextView) category.findViewById(R.id.junkSizeLabel)).getText().toString());
        category.findViewById(R.id.junkExpander).performClick();
        // An always-true condition makes idleUntil a single settling step before the expanded rows
        // are read.
        TestUtils.idleUntil(() -> true);
        ViewGroup files = category.findViewById(R.id.junkElementsList);
        row(files, R.id.elementTitle, activity.getString(R.string.oldAPKJunkElementTitlePostfix, "old.apk"));

        // Ticking the category selects all of its files. Unticking kept.apk then leaves only
        // old.apk, so 3072 bytes (3.00 KB) is cleaned.
        category.findViewById(R.id.junkCheckbox).performClick();
        TestUtils.idleUntil(() -> true);
        row(files, R.id.elementTitle, activity.getString(R.string.oldAPKJunkElementTitlePostfix, "kept.apk")).findViewById(R.id.elementCheckbox).performClick();
        view(activity, R.id.cleanButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(R.string.junkCleaningCompleteTitle, "3.00 KB"), text(activity, R.id.completionMessage));
        assertFalse(apk.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void memoryAndCacheAreCleanedByDefault() throws Exception {
        FavouriteToolsTest.installApp("com.example.data", "Data app", 0, 1024);
        File data = FavouriteToolsTest.file("Android/data/com.example.data/files/saved/game.dat", 500);
        installCachedApp("com.example.cached", 2048);
        installCachedApp("com.example.browser", 1024);
        ActivityMain activity = FavouriteToolsTest.start();

        // Clean is pressed right after the scan, with no checkbox touched, so the message reports
        // what the default selection cleans.
        activity.findViewById(R.id.junkButton).performClick();
        TestUtils.idleUntil(() -> view(activity, R.id.junksLoadingBar).getVisibility() == View.GONE);
        view(activity, R.id.cleanButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(R.string.junkCleaningCompleteTitle, "4.00 KB"), text(activity, R.id.completionMessage));
        // The saved folder goes, but the app's files folder stays: cleaning removes what is inside
        // it, not the folder itself.
        assertFalse(data.getParentFile().exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.data/files").exists());
    }

    /** Back during a scan returns at once, and the interrupted scan leaves nothing that the next scan counts again. */
    @Test
    public void backDuringScanReturnsToMainScreenAtOnce() throws Exception {
        // Twelve apps with 1024 cache bytes each make 12288 bytes, which shows as 12.00 KB on the
        // rescan below. Anything the interrupted scan left counted would raise that figure.
        for (int i = 0; i < 12; i++) {
            installCachedApp("com.example.app" + i, 1024);
            FavouriteToolsTest.file("Android/data/com.example.app" + i + "/files/a.dat", 100);
        }
        ActivityMain activity = FavouriteToolsTest.start();

        activity.findViewById(R.id.junkButton).performClick();
        // Back comes while the cache scan waits for the screen to list an app: the screen runs a task at a time
        // until then
        long end = System.currentTimeMillis() + 15000;
        // Main-thread tasks run one at a time, with a 1 ms sleep when the queue is idle so the
        // scan thread can move on, until some thread is inside CacheJunk's addItem.
        while (Thread.getAllStackTraces().values().stream().noneMatch(JunkCleanerTest::isCacheScanAdding)) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(1); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // If Back hangs, the watchdog breaks it loose after 10 s; the elapsed-time assertion then
        // fails instead of the test hanging.
        Thread watchdog = new Thread(JunkCleanerTest::interruptWaitingAdds);
        watchdog.start();
        long start = System.currentTimeMillis();
        activity.onBackPressed();
        TestUtils.idleUntil(() -> openTool(activity) == null);
        // The interrupt ends the watchdog's sleep with an InterruptedException, which ends its
        // loop.
        watchdog.interrupt();
        // Under 10 s means Back returned without the watchdog's help.
        assertTrue(System.currentTimeMillis() - start < 10000);

        activity.findViewById(R.id.junkButton).performClick();
        // A new scan must first open the tool and then finish loading.
        TestUtils.idleUntil(() -> openTool(activity) != null && view(activity, R.id.junksLoadingBar).getVisibility() == View.GONE);
        View cache = row(view(activity, R.id.junksList), R.id.junkTitle, activity.getString(R.string.cleanCacheBlockText));
        assertEquals("12.00 KB", ((TextView) cache.findViewById(R.id.junkSizeLabel)).getText().toString());
    }

    private static boolean isCacheScanAdding(StackTraceElement[] stack) {
        // Both frames must be on the same stack, but they need not be next to each other.
        return Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("addItem"))
                && Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("Junks$CacheJunk"));
    }

    /** After 10 s, keeps interrupting each thread that waits in an adapter's addItem, so that a frozen Back ends and fails. */
    private static void interruptWaitingAdds() {
        try {
            Thread.sleep(10000);
            while (true) {
                Thread.getAllStackTraces().forEach((thread, stack) -> {
                    if (Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("addItem"))) {
                        thread.interrupt();
                    }
                });
                // A short pause between sweeps; an interrupt during it ends the watchdog.
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // the test has ended
        }
    }

    /** Installs an app whose cache holds this many bytes. */
    private static void installCachedApp(String packageName, long cacheBytes) throws Exception {
        FavouriteToolsTest.installApp(packageName, packageName, 0, 0);
        // Sets the cache size on the stats that the query returns for the default storage volume
        // and this process's user.
        RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)
                .queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).cacheBytes = cacheBytes;
    }
}
