/*
 * Builds the fixed list of three tools: app manager, large files and WhatsApp cleaner. Each tool's
 * action clears the fragment back stack and opens the matching screen. The list is ordered by last
 * use time unless isUnsorted is true, which keeps the declaration order. The two-argument get is
 * the sorted form.
 */
package com.brarario.batterysaver.favouriteTools;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.favouriteTools.appManager.AppManagerFragment;
import com.brarario.batterysaver.favouriteTools.largeFiles.LargeFilesFragment;
import com.brarario.batterysaver.favouriteTools.whatsappCleaner.WhatsappCleanerFragment;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.logger.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FavouriteTools extends Fragment {
    public static List<FavouriteTool> get(Context context, FragmentManager fragmentManager) {
        return get(context, fragmentManager, false) ;
    }
    public static List<FavouriteTool> get(Context context, FragmentManager fragmentManager, boolean isUnsorted) {
        // Arrays.asList gives a fixed-size list backed by an array, so sorting in place works but
        // callers cannot add or remove entries.
        List<FavouriteTool> favouriteToolsList = Arrays.asList(
                new FavouriteTool(
                        context,
                        R.drawable.appmanager_tool_icon,
                        context.getString(R.string.appManagerTitle),
                        context.getString(R.string.appManagerDescription),
                        view -> {
                            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every
                            // back stack entry, so the tool opens from an empty stack rather than
                            // on top of earlier screens.
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_APP_MANAGER, new AppManagerFragment());
                        }
                ),
                new FavouriteTool(
                        context,
                        R.drawable.large_file_tool_icon,
                        context.getString(R.string.largeFilesTitle),
                        context.getString(R.string.largeFilesDescription),
                        view -> {
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment());
                        }
                ),
                new FavouriteTool(
                        context,
                        R.drawable.whatsapp_tool_icon,
                        context.getString(R.string.whatsAppCleanerTitle),
                        context.getString(R.string.whatsAppCleanerDescription),
                        view -> {
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_WHATS_APP, new WhatsappCleanerFragment());
                        }
                )
        ) ;
        if (!isUnsorted) {
            // Sorts in ascending order, so stored times 0, 500 and 200 come out as 0, 200, 500,
            // putting the least recently used tool first. Collections.sort is stable, so tools
            // with equal times, such as several never used at 0, keep declaration order.
            Collections.sort(favouriteToolsList, (tool1, tool2) -> compareByLastUsingTime(tool1, tool2)) ;
        }
        return favouriteToolsList ;
    }
    /**
     * Returns 1, 0 or -1 from the two stored times, reading shared preferences up to four times
     * per comparison.
     */
    static int compareByLastUsingTime(FavouriteTool tool1, FavouriteTool tool2) {
        if (tool1.getLastUsingTime() > tool2.getLastUsingTime()) {
            return 1 ;
        } else if (tool1.getLastUsingTime() == tool2.getLastUsingTime()) {
            return 0 ;
        } else {
            return -1 ;
        }
    }
}
