/*
 * Shows the settings screen as a RecyclerView whose adapter holds a single LanguageSetting under
 * the general group title. Every call to onCreateView builds a new adapter and setting, so both
 * are recreated whenever the fragment's view is.
 */
package com.brarario.batterysaver.main.userMenu.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

import java.util.Collections;

/**
 * Settings screen: lists the settings through SettingAdapter. The settings are built with the
 * activity, since LanguageSetting restarts it.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast needs the layout's root to be a RecyclerView. attachToRoot is false because the
        // fragment manager adds the returned view to container itself.
        RecyclerView settingsView = (RecyclerView) inflater.inflate(R.layout.settings_fragment_view, container, false);

        SettingAdapter adapter = new SettingAdapter();
        // requireActivity throws IllegalStateException if the fragment is not attached. The
        // singleton list holds exactly one setting and cannot be changed.
        adapter.setItems(Collections.singletonList(new LanguageSetting(requireActivity(), "language",
                getString(R.string.settingsGroupGeneral), getString(R.string.settingsLanguageTitle))));

        settingsView.setLayoutManager(new LinearLayoutManager(getContext()));
        settingsView.setAdapter(adapter);
        return settingsView;
    }
}
