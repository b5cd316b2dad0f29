/*
 * Checks, under Robolectric with the app theme, that six image-only controls each keep a text
 * label beside them, and that every drawable the main sources name is a real bitmap. For each
 * control, the test inflates its layout and lays it out at 1080 px wide. It then checks that the
 * label shows the expected string and fits inside the control. It then reads every file under
 * src/main/java into one string, matches each R.drawable name with a regex and resolves it through
 * the package's resources.
 */
package com.brarario.batterysaver.main;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarario.batterysaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The placeholder art: words on the image-only controls, and the drawables that the code names are images. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderArtTest {

    /**
     * Each row holds the layout to inflate, the id of the control and the id of the string its
     * label must show. The label is read as child 1 of the control's parent, so every layout
     * listed must put a TextView there. duplicate_item_header appears twice because it holds two
     * controls.
     */
    private static final int[][] CONTROLS = {
            {R.layout.completion_fragment_view, R.id.settingsButton, R.string.label_settings},
            {R.layout.user_fragment_view, R.id.back, R.string.label_back},
            {R.layout.duplicate_item_header, R.id.del_current_section, R.string.delete},
            {R.layout.duplicate_item_header, R.id.close_current_section, R.string.label_close},
            {R.layout.junk_view, R.id.junkExpander, R.string.label_open},
            {R.layout.whatsapp_group_view, R.id.groupCleanButton, R.string.label_clean}};

    @Test
    public void controlsShowTheirWordsAndNamedArtIsBitmaps() throws Exception {
        // Wrapping the application in AppTheme lets theme attributes used by these layouts resolve
        // while inflating.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (int[] control : CONTROLS) {
            // A fresh root is inflated for each row, so hiding the expander later cannot leak into
            // another control.
            View root = LayoutInflater.from(context).inflate(control[0], null);
            View button = root.findViewById(control[1]);
            // The cast fails with ClassCastException if child 1 of the control's parent is not a
            // TextView.
            TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
            // Widths and heights stay 0 until a measure and layout pass has run, so the asserts
            // below need this first.
            layOut(root);
            assertEquals(context.getString(control[2]), word.getText().toString());
            // The label must take some width, and the control must be at least as wide and as tall
            // as the label, so the control covers it.
            assertTrue(word.getWidth() > 0 && button.getWidth() >= word.getWidth() && button.getHeight() >= word.getHeight());
            // Only the expander is checked this way: once it is GONE and the root is laid out
            // again, its label must take no width either.
            if (control[1] == R.id.junkExpander) {
                button.setVisibility(View.GONE);
                layOut(root);
                assertEquals(0, word.getWidth());
            }
        }

        // The path is relative, so the test must run with the module directory as working
        // directory; try-with-resources closes the walk's stream.
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
            // Joining every file with newlines lets one matcher cover all sources; a name used in
            // several places is checked once per use.
            Matcher names = Pattern.compile("R\\.drawable\\.(\\w+)").matcher(String.join("\n",
                    sources.filter(Files::isRegularFile).map(PlaceholderArtTest::read).toArray(String[]::new)));
            while (names.find()) {
                // A name with no drawable resource gives identifier 0, which is not a valid
                // resource id, so the test fails at this lookup.
                Drawable drawable = context.getDrawable(context.getResources().getIdentifier(names.group(1), "drawable", context.getPackageName()));
                // The drawable's name is the failure message; vector, shape or other non-bitmap
                // drawables fail here.
                assertTrue(names.group(1), drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null);
            }
        }
    }

    private static void layOut(View root) {
        // The width is fixed at exactly 1080 px and the height is left unspecified, so the root
        // takes its natural height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /**
     * Used inside a stream map, which cannot throw checked exceptions, so an IOException is
     * rethrown as an AssertionError; bytes decode with the platform's default charset.
     */
    private static String read(Path path) {
        try {
            return new String(Files.readAllBytes(path));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
