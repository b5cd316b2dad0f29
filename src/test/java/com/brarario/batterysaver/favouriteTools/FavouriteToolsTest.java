/*
 * Tests the favourite tools end to end inside ActivityMain under Robolectric. The static helpers
 * first set up the device: files of a given length on external storage, and installed packages
 * with storage stats. start then builds ActivityMain with usage access granted, and the tests
 * drive it by clicks, waiting through TestUtils.idleUntil for rows that background work fills in.
 * Each test opens a tool from the user menu or a main-screen button, acts on its list, and checks
 * the completion screen's size and unit and what is left on disk or installed.
 */
package com.brarario.batterysaver.favouriteTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.main.ActivityMain;
import com.brarario.batterysaver.main.MainScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools of the favourite tools lists: large files, app manager, WhatsApp cleaner, and the lists themselves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen lays out every row of the lists
public class FavouriteToolsTest {

    /**
     * Creates the file under external storage, making any missing parent folders. setLength sizes
     * the file without writing its bytes, cutting or extending a file that already exists. For
     * example, file("small.txt", 10L * 1024 * 1024) gives a 10 MB file at the storage root.
     */
    public static File file(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    /** Installs a user app with its first install time and storage size. */
    public static void installApp(String packageName, String label, long firstInstallTime, long size) {
        // Registers the package with the shadow PackageManager. Its ApplicationInfo keeps flags at
        // 0, and nonLocalizedLabel is the label the lists show.
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Only codeBytes is set here, so data and cache bytes stay 0.
        StorageStats stats = new StorageStats();
        stats.codeBytes = size;
        shadowOf(context.getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    public static ActivityMain start() {
        // Access is granted before the activity is built, so any check the app makes on start
        // already finds it allowed.
        TestUtils.grantUsageAccess();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Waits for the row of the list whose text view shows the text. */
    public static View row(Activity activity, int listId, int textId, String text) {
        // The lambda stores the found row in this one-element array, because a local it captures
        // must be effectively final.
        View[] found = new View[1];
        TestUtils.idleUntil(() -> (found[0] = findRow(activity, listId, textId, text)) != null);
        return found[0];
    }

    private static View findRow(Activity activity, int listId, int textId, String text) {
        // The list may not exist yet while its fragment is opening, so null means try again rather
        // than fail.
        ViewGroup list = activity.findViewById(listId);
        return list == null ? null : MainScreenTest.findRow(list, textId, text);
    }

    public static List<String> texts(Activity activity, int listId, int textId) {
        // Reads only the children the list has created, in on-screen order, so rows that are not
        // laid out are missing from the result. It throws NullPointerException if the list is not
        // shown.
        ViewGroup list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitFor(Activity activity, int id) {
        TestUtils.idleUntil(() -> activity.findViewById(id) != null);
    }

    /** Settings button, then the user menu's item. */
    public static void openMenuItem(ActivityMain activity, int titleId) {
        activity.findViewById(R.id.setting).performClick();
        // The menu's rows appear only after the settings click is processed, so the row is awaited
        // instead of looked up once.
        row(activity, R.id.itemsView, R.id.itemTitle, activity.getString(titleId)).performClick();
    }

    /** The favourite tools page, then the tool. */
    public static void openTool(ActivityMain activity, int titleId) {
        openMenuItem(activity, R.string.menuFavouriteToolsTitle);
        // Same pattern one level deeper: the favourite tools page is opened through the menu, then
        // its tool row is awaited and tapped.
        row(activity, R.id.favouritesView, R.id.toolTitle, activity.getString(titleId)).performClick();
    }

    @Test
    public void largeFilesAreListedDeletedAndOpened() throws Exception {
        // Files of 20, 12 and 10 MB. Only the first two must be listed, so a file of exactly 10 MB
        // does not count as large.
        File big = file("Movies/big.mp4", 20L * 1024 * 1024);
        File other = file("Download/other.zip", 12L * 1024 * 1024);
        file("small.txt", 10L * 1024 * 1024);
        ActivityMain activity = start();

        activity.findViewById(R.id.cleanerButton).performClick();
        // Waiting for other.zip makes sure the list is filled before its texts are compared as a
        // set, which ignores their order.
        row(activity, R.id.elementsList, R.id.elementTitle, "other.zip");
        assertEquals(new HashSet<>(Arrays.asList("big.mp4", "other.zip")),
                new HashSet<>(texts(activity, R.id.elementsList, R.id.elementTitle)));
        // The title label shows how many files are listed.
        assertEquals("2", text(activity, R.id.largeFilesTitleLabel));

        // Only big.mp4 is ticked, so the freed size is 20 × 1024 × 1024 bytes, shown as 20.00 with
        // the unit MB.
        row(activity, R.id.elementsList, R.id.elementTitle, "big.mp4").findViewById(R.id.elementCheckbox).performClick();
        activity.findViewById(R.id.deleteButton).performClick();
        waitFor(activity, R.id.completionSize);
        assertEquals("20.00", text(activity, R.id.completionSize));
        assertEquals("MB", text(activity, R.id.completionMeasure));
        assertFalse(big.exists());
        assertTrue(other.exists());

        activity.findViewById(R.id.closeButton).performClick();
        // Closing the completion screen removes its views, and the list must come back with
        // other.zip still in it.
        TestUtils.idleUntil(() -> activity.findViewById(R.id.completionSize) == null);
        row(activity, R.id.elementsList, R.id.elementTitle, "other.zip").performClick();
        // Tapping a row asks for a viewer: a content URI under the app's FileProvider authority, a
        // MIME type taken from the .zip name, and read permission granted on that URI.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("com.brarario.batterysaver.fileProvider", viewer.getData().getAuthority());
        assertEquals("application/zip", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void appManagerSortsAndCountsOnlyRemovedApps() {
        // Sizes are 1, 5 and 3 MB, since 1L << 20 bytes is 1 MB, and the install times are ordered
        // Gamma, Beta, Alpha. That makes all three sort orders differ: by name Alpha Beta Gamma,
        // by date oldest first Gamma Beta Alpha, by size largest first Beta Gamma Alpha.
        installApp("org.example.alpha", "Alpha", 1709251200000L, 1L << 20);  // 01.03.2024
        installApp("org.example.beta", "Beta", 1672876800000L, 5L << 20);    // 05.01.2023
        installApp("org.example.gamma", "Gamma", 1654819200000L, 3L << 20);  // 10.06.2022
        ActivityMain activity = start();
        openTool(activity, R.string.appManagerTitle);

        // Waiting for a row first makes sure loading has ended before any sort is chosen.
        row(activity, R.id.elementsList, R.id.elementTitle, "Gamma");
        activity.findViewById(R.id.sortByNameSelector).performClick();
        TestUtils.idleUntil(() -> texts(activity, R.id.elementsList, R.id.elementTitle).equals(Arrays.asList("Alpha", "Beta", "Gamma")));
        activity.findViewById(R.id.sortByDateSelector).performClick();
        TestUtils.idleUntil(() -> texts(activity, R.id.elementsList, R.id.elementTitle).equals(Arrays.asList("Gamma", "Beta", "Alpha")));
        activity.findViewById(R.id.sortBySizeSelector).performClick();
        TestUtils.idleUntil(() -> texts(activity, R.id.elementsList, R.id.elementTitle).equals(Arrays.asList("Beta", "Gamma", "Alpha")));

        row(activity, R.id.elementsList, R.id.elementTitle, "Beta").findViewById(R.id.elementCheckbox).performClick();
        row(activity, R.id.elementsList, R.id.elementTitle, "Alpha").findViewById(R.id.elementCheckbox).performClick();
        // The button text is the formatted string with the count of ticked apps, here 2.
        assertEquals(activity.getString(R.string.appManagerButtonText, 2), text(activity, R.id.deleteButton));
        activity.findViewById(R.id.deleteButton).performClick();

        // The uninstaller removes Beta; Alpha stays installed, so only Beta's size counts.
        Set<String> asked = new HashSet<>();
        // Each pass takes the next uninstall request in whatever order it comes and reads the
        // package from the URI's scheme-specific part. It answers RESULT_OK either way, so the
        // result code alone cannot tell the app which package really went.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
            TestUtils.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, next[0].intent.getAction());
            String packageName = next[0].intent.getData().getSchemeSpecificPart();
            asked.add(packageName);
            if (packageName.equals("org.example.beta")) shadowOf(activity.getPackageManager()).removePackage(packageName);
            shadowOf(activity).receiveResult(next[0].intent, Activity.RESULT_OK, null);
        }
        assertEquals(new HashSet<>(Arrays.asList("org.example.alpha", "org.example.beta")), asked);
        waitFor(activity, R.id.completionSize);
        // Beta's 5L << 20 bytes is exactly 5 MB, shown as 5.00.
        assertEquals("5.00", text(activity, R.id.completionSize));
        assertEquals("MB", text(activity, R.id.completionMeasure));
    }

    @Test
    public void appManagerCountsAnAppsCacheOnce() {
        // Installed with zero sizes, then given a second set of stats for the same package with
        // code, data and cache bytes.
        installApp("org.example.cached", "Cached", 0, 0);
        StorageStats stats = new StorageStats();
        stats.codeBytes = 1L << 20;
        stats.dataBytes = 3L << 20; // of which the cache
        stats.cacheBytes = 2L << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, "org.example.cached", Process.myUserHandle(), stats);
        ActivityMain activity = start();
        openTool(activity, R.string.appManagerTitle);

        View row = row(activity, R.id.elementsList, R.id.elementTitle, "Cached");
        // Code 1 MB plus data 3 MB gives 4.00 MB. Adding the 2 MB cache on top would give 6.00 MB.
        assertEquals("4.00 MB", ((TextView) row.findViewById(R.id.elementSizeLabel)).getText().toString());
    }

    @Test
    public void whatsAppGroupsShowSizesOpenAndClean() throws Exception {
        // Eight files of distinct sizes in separate folders, giving each group a different total.
        // Images 1 + 2 KB, counting the Sent subfolder. Profile pictures 4, video 5, audio 6,
        // voice notes 7 in a nested folder, wallpapers 8, and the database 9 under backups.
        List<File> files = Arrays.asList(
                file("WhatsApp/Media/WhatsApp Images/a.jpg", 1024),
                file("WhatsApp/Media/WhatsApp Images/Sent/b.jpg", 2048),
                file("WhatsApp/Profile Pictures/p.jpg", 4096),
                file("WhatsApp/Media/WhatsApp Video/v.mp4", 5120),
                file("WhatsApp/Media/WhatsApp Audio/a.mp3", 6144),
                file("WhatsApp/Media/WhatsApp Voice Notes/201901/n.opus", 7168),
                file("WhatsApp/Media/Wallpaper/w.png", 8192),
                file("WhatsApp/Databases/msgstore.db", 9216));
        ActivityMain activity = start();
        openTool(activity, R.string.whatsAppCleanerTitle);

        int[] groups = {R.string.whatsAppCleanerImagesGroup, R.string.whatsAppCleanerProfilePicturesGroup,
                R.string.whatsAppCleanerVideosGroup, R.string.whatsAppCleanerAudioGroup, R.string.whatsAppCleanerVoiceNotesGroup,
                R.string.whatsAppCleanerWallpapersGroup, R.string.whatsAppCleanerBackupsGroup};
        // Expected totals in the same order as groups; 3.00 KB is the two images together.
        String[] sizes = {"3.00 KB", "4.00 KB", "5.00 KB", "6.00 KB", "7.00 KB", "8.00 KB", "9.00 KB"};
        for (int i = 0; i < groups.length; i++) {
            // Each pass of the wait finds the row again and reads its size label, since the sizes
            // fill in after the rows appear.
            String title = activity.getString(groups[i]), size = sizes[i];
            TestUtils.idleUntil(() -> size.equals(((TextView) row(activity, R.id.groupsList, R.id.groupTitle, title)
                    .findViewById(R.id.groupFilesSizeLabel)).getText().toString()));
        }

        row(activity, R.id.groupsList, R.id.groupTitle, activity.getString(R.string.whatsAppCleanerImagesGroup)).performClick();
        waitFor(activity, R.id.selectedElementsCounter);
        // Opening the images group selects both images, so the counter must reach 2.
        TestUtils.idleUntil(() -> text(activity, R.id.selectedElementsCounter).equals("2"));
        activity.findViewById(R.id.backButton).performClick();
        // The backups group must list the database file found in the Databases folder.
        row(activity, R.id.groupsList, R.id.groupTitle, activity.getString(R.string.whatsAppCleanerBackupsGroup)).performClick();
        row(activity, R.id.elementsList, R.id.elementTitle, "msgstore.db");
        activity.findViewById(R.id.backButton).performClick();

        waitFor(activity, R.id.groupsList);
        // The clean button is awaited until visible, since it is not shown straight away on
        // returning to the groups.
        TestUtils.idleUntil(() -> activity.findViewById(R.id.cleanButton).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.cleanButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity, R.id.completionSize);
        // 42.00 KB is the sum 3 + 4 + 5 + 6 + 7 + 8 + 9 of every group, so cleaning after
        // confirming the dialog removes all eight files.
        assertEquals("42.00", text(activity, R.id.completionSize));
        assertEquals("KB", text(activity, R.id.completionMeasure));
        for (File file : files) assertFalse(file.getPath(), file.exists());
    }

    @Test
    public void whatsAppImageUntickedIsKept() throws Exception {
        List<File> images = new ArrayList<>();
        // Images of 1, 2, 3 and 4 KB, 10 KB in all. The first two share one last-modified time and
        // the last two another.
        for (int i = 1; i <= 4; i++) {
            File image = file("WhatsApp/Media/WhatsApp Images/" + i + ".jpg", i * 1024);
            image.setLastModified(i <= 2 ? 1_500_000_000_000L : 1_600_000_000_000L);
            images.add(image);
        }
        ActivityMain activity = start();
        openTool(activity, R.string.whatsAppCleanerTitle);
        row(activity, R.id.groupsList, R.id.groupTitle, activity.getString(R.string.whatsAppCleanerImagesGroup)).performClick();
        waitFor(activity, R.id.selectedElementsCounter);
        TestUtils.idleUntil(() -> text(activity, R.id.selectedElementsCounter).equals("4"));

        ViewGroup days = activity.findViewById(R.id.elementsCollection);
        // Unticks the first image shown. Its identity depends on the app's ordering, so the test
        // works it out afterwards from the size.
        days.getChildAt(0).findViewById(R.id.elementChecker).performClick();
        TestUtils.idleUntil(() -> text(activity, R.id.selectedElementsCounter).equals("3"));
        // the unticked image is the one whose size the selected total lost
        String selected = text(activity, R.id.selectedSize);
        // The selected total is 10 KB minus the unticked image. For example, unticking the 3 KB
        // image leaves 7.00 KB, which matches only that image.
        File kept = images.stream().filter(image -> selected.equals((10 - image.length() / 1024) + ".00 KB")).findFirst().get();
        assertEquals(activity.getString(R.string.whatsAppCleanerImagesGroupButtonText, 3), text(activity, R.id.cleanButton));

        activity.findViewById(R.id.cleanButton).performClick();
        waitFor(activity, R.id.completionSize);
        // Each image must still exist exactly when it is the kept one.
        for (File image : images) assertEquals(image.getName(), image == kept, image.exists());
        activity.findViewById(R.id.closeButton).performClick();
        activity.findViewById(R.id.backButton).performClick();
        // Back on the groups page, the images group total must shrink to the kept image alone, for
        // example 3.00 KB.
        String left = kept.length() / 1024 + ".00 KB";
        TestUtils.idleUntil(() -> left.equals(((TextView) row(activity, R.id.groupsList, R.id.groupTitle,
                activity.getString(R.string.whatsAppCleanerImagesGroup)).findViewById(R.id.groupFilesSizeLabel)).getText().toString()));
    }

    @Test
    public void favouriteToolsOpenAndCompletionListsLeastRecentlyUsedFirst() {
        ActivityMain activity = start();
        openTool(activity, R.string.appManagerTitle);
        waitFor(activity, R.id.sortingSelectors);
        activity.findViewById(R.id.backButton).performClick();
        row(activity, R.id.favouritesView, R.id.toolTitle, activity.getString(R.string.largeFilesTitle)).performClick();
        // No files are created, so the large files tool must show its empty view.
        TestUtils.idleUntil(() -> activity.findViewById(R.id.elementsEmptyView) != null
                && activity.findViewById(R.id.elementsEmptyView).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.backButton).performClick();
        row(activity, R.id.favouritesView, R.id.toolTitle, activity.getString(R.string.whatsAppCleanerTitle));
        activity.onBackPressed();

        activity.findViewById(R.id.boostButton).performClick();
        waitFor(activity, R.id.favouriteToolsView);
        row(activity, R.id.favouriteToolsView, R.id.toolTitle, activity.getString(R.string.largeFilesTitle));
        // Least recently used first: the never-opened cleaner, then the app manager, then large
        // files, used last.
        assertEquals(Arrays.asList(activity.getString(R.string.whatsAppCleanerTitle), activity.getString(R.string.appManagerTitle),
                activity.getString(R.string.largeFilesTitle)), texts(activity, R.id.favouriteToolsView, R.id.toolTitle));
        // Tapping a tool on the boost completion screen opens that tool, seen from its groups
        // list.
        row(activity, R.id.favouriteToolsView, R.id.toolTitle, activity.getString(R.string.whatsAppCleanerTitle)).performClick();
        waitFor(activity, R.id.groupsList);
    }
}
