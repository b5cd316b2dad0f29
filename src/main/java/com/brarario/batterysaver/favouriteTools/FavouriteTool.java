/*
 * Describes one entry in the favourites list and records when it was last used. The time is kept
 * in private shared preferences, keyed by the tool's title. The click listener given to the list
 * runs the tool's action and then stamps the current time.
 */
package com.brarario.batterysaver.favouriteTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class FavouriteTool {
    private static final String TOOL_PREFERENCES_STORAGE = "com.brarario.batterysaver.favourite_tools.tools";
    final int iconID ;
    final String title ;
    final String description ;
    final View.OnClickListener clickListener ;
    private final View.OnClickListener buttonAction;

    private final Context context;
    FavouriteTool(Context context, int iconID, String title, String description, View.OnClickListener buttonAction) {
        this.context = context ;
        this.iconID = iconID ;
        this.title = title ;
        this.description = description ;
        this.buttonAction = buttonAction ;
        // The action runs before the timestamp is written, and both happen on every click of the
        // row.
        clickListener = view -> { buttonAction.onClick(view) ;
            saveLastUsingTime(System.currentTimeMillis());
        } ;
    }
    public void saveLastUsingTime(long value) {
        SharedPreferences preferences = context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Removing before putting in the same editor still leaves a single long under the title
        // key.
        editor.remove(this.title);
        editor.putLong(this.title, value);

        editor.apply();
    }
    public long getLastUsingTime() {
        SharedPreferences preferences = context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
        // Returns 0 for a tool never clicked, so it compares as older than any tool that has been
        // used.
        return preferences.getLong(title, 0);
    }
}
