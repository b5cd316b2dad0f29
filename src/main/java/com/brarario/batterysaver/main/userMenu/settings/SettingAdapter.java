/*
 * Lists settings in a RecyclerView where each row is built for one setting: the row inflated from
 * setting_view has its action and function placeholders swapped for the views that setting
 * creates. The view type equals the position, so onCreateViewHolder knows which setting to build
 * for, and binding then only fills in the group and title text.
 */
package com.brarario.batterysaver.main.userMenu.settings;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingsViewHolder> {

    private final List<Setting> settings;

    class SettingsViewHolder extends RecyclerView.ViewHolder {
        public final TextView groupTitle;
        public final TextView settingTitle;

        SettingsViewHolder(View itemView) {
            super(itemView);

            groupTitle = itemView.findViewById(R.id.settingGroup);
            settingTitle = itemView.findViewById(R.id.settingTitle);
        }
    }

    SettingAdapter() {
        settings = new ArrayList<>();
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_view, parent, false);

        View actionView = settings.get(viewType).getActionView();

        // Each placeholder is removed whether or not a replacement exists; the replacement takes
        // the placeholder's id, so lookups by that id still find it.
        View typeListPlaceHolder = view.findViewById(R.id.settingActionView);
        ViewGroup parentView = (ViewGroup) typeListPlaceHolder.getParent();
        parentView.removeView(typeListPlaceHolder);
        if(actionView!=null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins((int) Utils.convertDpToPixel(6, parent.getContext()), 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            actionView.setLayoutParams(layoutParams);
            actionView.setId(R.id.settingActionView);
            parentView.addView(actionView);
        }


        View functionView = settings.get(viewType).geFunctionView();

        View functionListPlaceHolder = view.findViewById(R.id.settingFunctionView);
        parentView = (ViewGroup) functionListPlaceHolder.getParent();
        parentView.removeView(functionListPlaceHolder);
        if(functionView!=null) {
            // Overwrites the function view's own padding: LanguageSetting's grid goes from 10 dp
            // on every side to 6 dp on top and 0 on the other sides.
            functionView.setPadding(0, (int) Utils.convertDpToPixel(6, parent.getContext()), 0, 0);
            functionView.setId(R.id.settingFunctionView);
            parentView.addView(functionView);
        }

        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        Setting setting = settings.get(holder.getAdapterPosition());
        holder.groupTitle.setText(setting.group);
        holder.settingTitle.setText(setting.title);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    /**
     * Appends, so settings already present stay and new ones take the positions after them.
     */
    public void setItems(Collection<Setting> items) {
        settings.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A distinct type per position stops RecyclerView from reusing one setting's row for another,
     * since each row carries that setting's own views.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
