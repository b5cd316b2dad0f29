/*
 * Base for one row of the settings screen: it holds the context a setting builds its views with,
 * plus the group and title text that SettingAdapter shows. Subclasses supply the two optional
 * views, and returning null from either leaves that slot empty.
 */
package com.brarario.batterysaver.main.userMenu.settings;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

abstract class Setting<ActionViewType extends View, FunctionViewType extends View> {

    private Context context;

    final String tag;
    final String group;
    final String title;

    Setting(Context context, String tag, String group, String title) {
        this.tag = tag;
        this.group = group;
        this.title = title;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Создание действия, с помощью которого устанавливается настройка
     */
    @Nullable
    public abstract FunctionViewType geFunctionView();

    /**
     * Создание графического блока для настройки
     */
    @Nullable
    public abstract ActionViewType getActionView();
}
