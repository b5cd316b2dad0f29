/*
 * Builds the four rows of the user menu, each pairing a drawable, a localized title and a click
 * action. Three of the actions hand a new fragment to FragmentWrapper.openFragment with the given
 * fragmentManager. The duplicate photos row instead starts DuplicateImageActivity from the
 * context.
 */
package com.brarario.batterysaver.main.userMenu;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.favouriteTools.appLocker.AppLockerFragment;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.main.DuplicateImageActivity;
import com.brarario.batterysaver.main.FavouriteToolsFragment;
import com.brarario.batterysaver.main.userMenu.settings.SettingsFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The user menu's items. Fragments open into fragmentManager's menuFrame.
 */
public class MenuItems {
    /**
     * Titles are read from context while the list is built, so a language change shows only when
     * get is called again. Each click builds a new fragment instance rather than reusing one.
     */
    public static List<MenuItem> get(Context context, FragmentManager fragmentManager) {
        // Arrays.asList returns a fixed-size list backed by its array, so callers cannot add or
        // remove rows.
        return Arrays.asList(
                new MenuItem(
                        R.drawable.menu_language_icon,
                        context.getString(R.string.menuLanguageTitle),
                        view -> FragmentWrapper.openFragment(fragmentManager, new SettingsFragment())
                ),
                new MenuItem(
                        R.drawable.menu_app_locker_icon,
                        context.getString(R.string.menuAppLockerTitle),
                        view -> FragmentWrapper.openFragment(fragmentManager, new AppLockerFragment())
                ),
                new MenuItem(
                        R.drawable.photo_icon,
                        context.getString(R.string.menuDuplicatePhotosTitle),
                        view -> context.startActivity(new Intent(context, DuplicateImageActivity.class))
                ),
                new MenuItem(
                        R.drawable.menu_favourite_tools_icon,
                        context.getString(R.string.menuFavouriteToolsTitle),
                        view -> FragmentWrapper.openFragment(fragmentManager, new FavouriteToolsFragment())
                )
        );
    }
}
