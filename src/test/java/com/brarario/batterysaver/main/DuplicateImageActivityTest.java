/*
 * Tests the duplicate photo screen against real files written to DCIM, each with chosen bytes and
 * a chosen modification time. open waits for the scan to end. rows lays out the grid so that its
 * header and photo rows can be read. The tests compare section headers, checkboxes, the selected
 * count and size, and which files survive a clean, a section delete or a section close, with
 * auto-select on and off. Photos with equal content form a section whose header reads size x
 * count.
 */
package com.brarario.batterysaver.main;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuplicateImageActivityTest {
    /**
     * Ten bytes, so each copy of this content shows as "10Bytes".
     */
    private static final byte[] PHOTO = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private File dcim;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted so that the scan can read DCIM and the deletes can
        // remove files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
    }

    private File photo(String name, byte[] bytes, long modified) throws IOException {
        File file = new File(dcim, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The modification time (in ms) decides which copy counts as the oldest, and the oldest is
        // the one kept.
        file.setLastModified(modified);
        return file;
    }

    /** Three equal photos (newest, oldest, middle) and two of another (oldest, newest). */
    private File[] twoGroups() throws IOException {
        return new File[]{photo("a.jpg", PHOTO, 3000000L), photo("b.jpg", PHOTO, 1000000L), photo("c.jpg", PHOTO, 2000000L),
                photo("d.webp", new byte[]{7, 7}, 1000000L), photo("e.gif", new byte[]{7, 7}, 2000000L)};
    }

    /** Opens the screen as the user menu does and waits for the scan to finish. */
    private DuplicateImageActivity open() {
        DuplicateImageActivity activity = Robolectric.buildActivity(DuplicateImageActivity.class).setup().get();
        // The progress bar goes away when the scan has finished.
        TestUtils.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** Lays the grid out and returns its rows. */
    private static List<View> rows(DuplicateImageActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.junk_list);
        // A RecyclerView creates no child rows until it is measured and laid out. 4000 px is tall
        // enough for every row these tests create; rows outside it would not be children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            rows.add(grid.getChildAt(i));
        }
        return rows;
    }

    private static String text(DuplicateImageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a delete, confirms it and returns the message of the result dialog that ends it. */
    private static String deleteAndConfirm(View delete) {
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll moves the main looper clock on by 450 ms so that delayed work runs. The
        // confirmation closes when its button is clicked, so a showing AlertDialog is the result
        // dialog.
        TestUtils.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String cleanAndConfirm(DuplicateImageActivity activity) {
        // btn_clean2 deletes the selection of every section at once.
        return deleteAndConfirm(activity.findViewById(R.id.btn_clean2));
    }

    /** The header row of the section with the given title. */
    private static View header(DuplicateImageActivity activity, String title) {
        for (View row : rows(activity)) {
            // Only header rows have R.id.text; photo rows return null and are skipped.
            TextView header = row.findViewById(R.id.text);
            if (header != null && header.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no section " + title);
    }

    @Test
    public void scanShowsOneSectionOfTwoWithOneSelected() throws IOException {
        photo("a.jpg", PHOTO, 1000000L);
        // Same bytes as a.jpg but in a subfolder, so the scan goes into subfolders. c.png's
        // content is unique.
        photo("Camera/b.jpg", PHOTO, 2000000L);
        photo("c.png", new byte[]{9, 9, 9}, 3000000L);

        DuplicateImageActivity activity = open();

        List<View> rows = rows(activity);
        // One header and two photo rows; c.png is in no section, since it has no copy.
        assertEquals(3, rows.size());
        assertEquals("10Bytes x 2", ((TextView) rows.get(0).findViewById(R.id.text)).getText().toString());
        int checked = 0;
        for (View row : rows.subList(1, 3)) {
            assertEquals("10Bytes", ((TextView) row.findViewById(R.id.txt_size)).getText().toString());
            checked += ((CheckBox) row.findViewById(R.id.checkBox)).isChecked() ? 1 : 0;
        }
        // One of the two copies is preselected and the other is left to keep.
        assertEquals(1, checked);
        assertEquals("1", text(activity, R.id.txt_image_count));
        assertEquals("10Bytes", text(activity, R.id.txt_total_size));
        // The message starts with every scanned image and their size: 10 + 10 + 3 = 23 bytes.
        assertTrue(text(activity, R.id.txt_message).startsWith("3 (23Bytes)"));
    }

    @Test
    public void cleanDeletesSelectedCopyAndKeepsBestPicture() throws IOException {
        File kept = photo("a.jpg", PHOTO, 1000000L);
        File copy = photo("Camera/b.jpg", PHOTO, 2000000L);
        File other = photo("c.png", new byte[]{9, 9, 9}, 3000000L);
        DuplicateImageActivity activity = open();

        // The newer copy, Camera/b.jpg, is the one deleted; a.jpg is kept as the oldest.
        assertEquals("1 photos deleted", cleanAndConfirm(activity));

        assertTrue(kept.exists());
        assertFalse(copy.exists());
        assertTrue(other.exists());
        assertEquals("0Bytes", text(activity, R.id.txt_total_size));
        // With one copy left the section is gone, so the grid is empty.
        assertEquals(0, rows(activity).size());
    }

    /**
     * Of equal copies the oldest is kept, whatever the path order; closing a section takes its
     * share off the totals and leaves its files alone.
     */
    @Test
    public void keepsOldestCopyAndClosingSectionSubtractsItsShare() throws IOException {
        File[] files = twoGroups();
        DuplicateImageActivity activity = open();
        // Auto-select picks a.jpg and c.jpg (10 + 10 bytes) plus e.gif (2 bytes): 3 photos, 22
        // bytes.
        assertEquals("3", text(activity, R.id.txt_image_count));
        assertEquals("22Bytes", text(activity, R.id.txt_total_size));

        header(activity, "2Bytes x 2").findViewById(R.id.close_current_section).performClick();
        // Closing the 2-byte section takes e.gif off the totals: 2 photos, 20 bytes. The header
        // and three photo rows of the other section are left, 4 rows.
        assertEquals("2", text(activity, R.id.txt_image_count));
        assertEquals("20Bytes", text(activity, R.id.txt_total_size));
        assertEquals(4, rows(activity).size());

        cleanAndConfirm(activity);

        // b.jpg is the oldest of the equal three, so it survives. The closed section's files are
        // untouched.
        assertTrue(files[1].exists());
        assertFalse(files[0].exists());
        assertFalse(files[2].exists());
        assertTrue(files[3].exists() && files[4].exists());
    }

    @Test
    public void sectionDeleteRemovesOnlyItsOwnSelection() throws IOException {
        File[] files = twoGroups();
        DuplicateImageActivity activity = open();

        View delete = header(activity, "2Bytes x 2").findViewById(R.id.del_current_section);
        // Only e.gif, the newer of the 2-byte pair, is deleted; the 10-byte section keeps its
        // selection and its 4 rows.
        assertEquals("1 photos deleted", deleteAndConfirm(delete));

        assertTrue(files[0].exists() && files[1].exists() && files[2].exists() && files[3].exists());
        assertFalse(files[4].exists());
        assertEquals("2", text(activity, R.id.txt_image_count));
        assertEquals("20Bytes", text(activity, R.id.txt_total_size));
        assertEquals(4, rows(activity).size());
    }

    /** Without auto-select only ticked photos count, so closing or deleting never takes the totals below zero. */
    @Test
    public void manualTotalsFollowTickedPhotosOnly() throws IOException {
        File[] files = twoGroups();
        DuplicateImageActivity activity = open();
        CompoundButton mode = activity.findViewById(R.id.enable2);
        // Unchecking enable2 switches off auto-select, so only photos the user ticks count.
        mode.setChecked(false);
        Supplier<CompoundButton> box = () -> {
            List<View> rows = rows(activity);
            // Adding 2 to the header index skips the header and the first photo row. The final
            // asserts show that this row is c.jpg.
            return rows.get(rows.indexOf(header(activity, "10Bytes x 3")) + 2).findViewById(R.id.checkBox);
        };
        box.get().performClick();
        // to auto and back to manual: no tick is left over from before
        mode.setChecked(true);
        mode.setChecked(false);
        assertFalse(box.get().isChecked());
        // Ticked again: 1 photo and 10 bytes. The closed 2-byte section has no ticks, so closing
        // it leaves these totals as they are.
        box.get().performClick();
        header(activity, "2Bytes x 2").findViewById(R.id.close_current_section).performClick();
        assertEquals("1", text(activity, R.id.txt_image_count));
        assertEquals("10Bytes", text(activity, R.id.txt_total_size));

        assertEquals("1 photos deleted", cleanAndConfirm(activity));

        // Back to exactly zero after the clean, not below it.
        assertEquals("0", text(activity, R.id.txt_image_count));
        assertEquals("0Bytes", text(activity, R.id.txt_total_size));
        assertFalse(files[2].exists());
        assertTrue(files[0].exists() && files[1].exists());
    }

    /** The background delete leaves the grid's list to the main thread, which refreshes the grid with it. */
    @Test
    public void deleteChangesTheListOnlyOnTheMainThread() throws IOException {
        photo("a.jpg", PHOTO, 1000000L);
        File copy = photo("Camera/b.jpg", PHOTO, 2000000L);
        DuplicateImageActivity activity = open();
        // AsyncTask background work now runs only when runAll is called, so the state between the
        // background half and the main-thread half can be checked.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        activity.findViewById(R.id.btn_clean2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Handles the click on the main thread so that the delete task is queued.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();

        assertFalse(copy.exists());
        // The file is gone, but the section is still listed: the list change is waiting on the
        // main looper.
        assertEquals(1, activity.mAdapter.getSectionCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.mAdapter.getSectionCount());
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void folderWithoutDuplicatesShowsNoData() throws IOException {
        photo("a.jpg", PHOTO, 1000000L);
        // b.jpg has other content. notes.txt has the same bytes as a.jpg, yet the message counts
        // only 2 files, so non-images are not scanned.
        photo("b.jpg", new byte[]{9, 9, 9}, 1000000L);
        photo("notes.txt", PHOTO, 1000000L);

        DuplicateImageActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_nodata).getVisibility());
        // With nothing to delete, the clean button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_clean2).getVisibility());
        assertTrue(text(activity, R.id.txt_message).startsWith("2 "));
    }
}
