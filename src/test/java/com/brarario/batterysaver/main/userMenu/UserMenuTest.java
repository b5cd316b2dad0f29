/*
 * Opens the user menu through ActivityMain's settings button and taps items in its list. It checks
 * which child fragment each position shows, or which activity it starts. Then it drives the
 * settings' language row of flags. It either confirms or declines the restart dialog, and checks
 * the locale, the AppPrefs tag, and whether the activity finishes and starts itself again. The
 * default Locale is saved and restored because a language change alters it. All waits go through
 * idle, which runs the main looper over 100 ms.
 */
package com.brarario.batterysaver.main.userMenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AppPrefs;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.favouriteTools.appLocker.AppLockerFragment;
import com.brarario.batterysaver.main.ActivityMain;
import com.brarario.batterysaver.main.DuplicateImageActivity;
import com.brarario.batterysaver.main.FavouriteToolsFragment;
import com.brarario.batterysaver.main.UserFragment;
import com.brarario.batterysaver.main.userMenu.settings.SettingsFragment;
import com.brarario.batterysaver.utils.LocaleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user menu as opened from the main screen's settings button, and its language setting. */
@RunWith(RobolectricTestRunner.class)
public class UserMenuTest {

    /**
     * Captured when the test instance is made, before any test changes the default.
     */
    private final Locale savedLocale = Locale.getDefault();
    private ActivityMain activity;

    @Before
    public void setUp() {
        TestUtils.grantUsageAccess();
        activity = Robolectric.buildActivity(ActivityMain.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        // Indexed by menu position; null marks position 2, which starts DuplicateImageActivity
        // rather than showing a fragment.
        Class<?>[] screens = {SettingsFragment.class, AppLockerFragment.class, null, FavouriteToolsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is reopened every round because the back press at the end of each round
            // closes it.
            UserFragment menu = openMenu();
            tap(menu.requireView().findViewById(R.id.itemsView), i);
            if (screens[i] == null) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(DuplicateImageActivity.class.getName(), started.getComponent().getClassName());
            } else {
                Fragment screen = menu.getChildFragmentManager().findFragmentById(R.id.menuFrame);
                assertEquals(screens[i], screen.getClass());
                assertTrue(screen.isResumed());
            }
            // Back plus idle returns to the main screen before the next position is tried.
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void pickingAnotherFlagChangesTheLanguageAndRestarts() {
        tapFlag(1); // the flags: en, ru, es, fr, ko
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming applies the change and restarts the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("ru", LocaleHelper.getCurrentLocale(activity));
        assertEquals("ru", new AppPrefs(activity).getimagetag());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a new activity, to prove the language holds after a
        // restart.
        ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the restarted main screen and its tools read values-ru
        assertEquals("Настройки", ((TextView) restarted.findViewById(R.id.setting)).getText().toString());
        assertEquals("Очистка мусора", ((TextView) restarted.findViewById(R.id.junkButton)).getText().toString());
    }

    @Test
    public void theFlagInUseDoesNothingAndLaterKeepsTheActivity() {
        // The flag in use raises no dialog at all.
        tapFlag(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the locale and the stored tag change at once; only the restart waits for the answer
        tapFlag(4);
        // Declining the restart leaves the activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("ko", LocaleHelper.getCurrentLocale(activity));
        assertEquals("ko", new AppPrefs(activity).getimagetag());
        assertFalse(activity.isFinishing());
        // Nothing is started after declining.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Taps the settings button on the main screen and returns the user menu it opens. */
    private UserFragment openMenu() {
        activity.findViewById(R.id.setting).performClick();
        idle();
        // The main screen is the activity's first fragment, and the menu lives in that fragment's
        // menuFrame.
        Fragment main = activity.getSupportFragmentManager().getFragments().get(0);
        return (UserFragment) main.getChildFragmentManager().findFragmentById(R.id.menuFrame);
    }

    /** Opens the language settings from the user menu and taps the flag at the position. */
    private void tapFlag(int position) {
        UserFragment menu = openMenu();
        // Position 0 of the menu is the settings screen, as in eachMenuItemOpensItsScreen.
        tap(menu.requireView().findViewById(R.id.itemsView), 0);
        Fragment settings = menu.getChildFragmentManager().findFragmentById(R.id.menuFrame);
        // The settings fragment's root view is itself the settings list.
        RecyclerView settingsList = (RecyclerView) settings.requireView();
        // The language setting is the list's first row, and its flags sit in a nested list.
        View languageRow = itemView(settingsList, 0);
        tap(languageRow.findViewById(R.id.settingFunctionView), position);
    }

    private static void tap(RecyclerView list, int position) {
        itemView(list, position).performClick();
        idle();
    }

    private static View itemView(RecyclerView list, int position) {
        // Idling first lets the list lay out its rows; findViewHolderForAdapterPosition returns
        // null for a row not laid out, and .itemView then throws.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static void idle() {
        // idleFor also runs tasks delayed by up to 100 ms, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
