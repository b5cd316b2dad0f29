package com.brarario.batterysaver.junkCleaner;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragment;
import com.brarario.batterysaver.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.brarario.batterysaver.main.MainScreenTest.openTool;
import static com.brarario.batterysaver.main.MainScreenTest.row;
import static com.brarario.batterysaver.main.MainScreenTest.text;
import static com.brarario.batterysaver.main.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The junk cleaner, opened from the main screen and used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    @Test
    public void oldApkIsListedAndCleaned() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[3072]);
        File kept = new File(Environment.getExternalStorageDirectory(), "kept.apk");
        Files.write(kept.toPath(), new byte[1024]);
        TestUtils.grantUsageAccess();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        activity.findViewById(R.id.junkButton).performClick();
        TestUtils.idleUntil(() -> view(activity, R.id.junksLoadingBar).getVisibility() == View.GONE);
        View category = row(view(activity, R.id.junksList), R.id.junkTitle, activity.getString(R.string.cleanOldAPKText));
        assertEquals("4.00 KB", ((TextView) category.findViewById(R.id.junkSizeLabel)).getText().toString());
        category.findViewById(R.id.junkExpander).performClick();
        TestUtils.idleUntil(() -> true);
        ViewGroup files = category.findViewById(R.id.junkElementsList);
        row(files, R.id.elementTitle, activity.getString(R.string.oldAPKJunkElementTitlePostfix, "old.apk"));

        category.findViewById(R.id.junkCheckbox).performClick();
        TestUtils.idleUntil(() -> true);
        row(files, R.id.elementTitle, activity.getString(R.string.oldAPKJunkElementTitlePostfix, "kept.apk")).findViewById(R.id.elementCheckbox).performClick();
        view(activity, R.id.cleanButton).performClick();
        TestUtils.idleUntil(() -> openTool(activity) instanceof CompletionFragment);
        assertEquals(activity.getString(R.string.junkCleaningCompleteTitle, "3.00 KB"), text(activity, R.id.completionMessage));
        assertFalse(apk.exists());
        assertTrue(kept.exists());
    }
}
