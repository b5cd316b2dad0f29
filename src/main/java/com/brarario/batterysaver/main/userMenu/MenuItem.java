package com.brarario.batterysaver.main.userMenu;

import android.view.View;

/**
 * One row of the user menu: an icon, a title and what a tap does.
 */
public class MenuItem {
    final int icon;
    final String title;
    final View.OnClickListener clickListener;

    public MenuItem(int icon, String title, View.OnClickListener clickListener) {
        this.icon = icon;
        this.title = title;
        this.clickListener = clickListener;
    }
}
