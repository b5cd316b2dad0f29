/*
 * Runs the app in the Robolectric sandbox as a program, not only as a test. run resolves the
 * launcher activity, builds it, and follows each intent it starts until one starts nothing within
 * the wait. It then prints the visible texts of that last screen and draws its decor view into a
 * PNG. main runs the same test through JUnitCore, prints failure traces and exits with 0 or 1.
 */
package com.brarario.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here, from the launcher activity the manifest names,
 * follows each activity it starts the way Android would, then prints the screen it reaches and saves a
 * screenshot as target/screenshot.png. Run with: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // runClasses honours the RunWith annotation, so the Robolectric sandbox is set up just as
        // it is under a test runner. The exit code reports the outcome to the calling build tool.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves ACTION_MAIN with CATEGORY_LAUNCHER inside this package only. get(0) throws if
        // the manifest has no launcher activity and takes the first one if there are several.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Setting the class name makes the intent explicit, so the loop can read its component.
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity activity = null;
        // The loop stops when waitForNextActivity returns null, and activity then holds the last
        // screen reached.
        while (intent != null) {
            System.out.println("Started: " + intent.getComponent().getClassName());
            // Class.forName loads the target by name, and asSubclass throws ClassCastException if
            // it is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = waitForNextActivity(activity);
        }
        System.out.println("Reached: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height, as a view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, so FileOutputStream throws if target
        // does not exist there.
        File file = new File(System.getProperty("user.dir"), "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /** Lets the main looper run, as real time passes, until the activity starts another one or 10 s went by. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        // 100 steps, each of 100 ms real sleep plus 100 ms of looper time, give the 10 s limit.
        // Sleeping lets background threads make progress while the looper runs what they post
        // back.
        for (int step = 0; step < 100; step++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component is skipped, since the loop could not load its class,
            // but it is still taken from the queue.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree, since its
        // children are hidden with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed, each indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
