/*
 * Lists installed apps with checkboxes and saves the checked ones as the app locker's protected
 * set. onCreateView wires views into fields inherited from FragmentWrapper, then scan fills the
 * adapter on the wrapper's executor. Pressing protect runs clean, which rewrites the stored set
 * and restarts AppLockerService. The fragment is also the adapter's listener, acting only on check
 * changes, which refresh the button count.
 */
package com.brarario.batterysaver.favouriteTools.appLocker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableLinearElementsAdapter;
import com.brarario.batterysaver.utils.Utils;

import java.util.Arrays;

public class AppLockerFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Name of the shared preferences file that lists protected package names as keys.
     * AppLockerService reads this same file and only checks whether a key is present.
     */
    static final String  PROTECTED_PACKAGES = "com.brarario.batterysaver.app_locker.protected_elements";
    LinearLayout rootLayout;
    AnimationDrawable animationDrawable;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.app_locker_fragment_view, container, false);
        rootLayout = fragmentView.findViewById(R.id.applock);
        // The cast requires the root layout's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        animationDrawable = (AnimationDrawable) rootLayout.getBackground();
        animationDrawable.setEnterFadeDuration(2500);
        animationDrawable.setExitFadeDuration(4500);
        animationDrawable.start();
        View backButton = fragmentView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackButtonClicked);
        // Passing this makes the fragment receive element callbacks, and the two flags hide each
        // row's description and size.
        elementsAdapter = new OptimizableLinearElementsAdapter(this, Arrays.asList(OptimizableLinearElementsAdapter.FLAG_HIDE_DESCRIPTION, OptimizableLinearElementsAdapter.FLAG_HIDE_SIZE));
        elementsList = fragmentView.findViewById(R.id.elementsList);
        RecyclerView.ItemDecoration divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(divider);
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = fragmentView.findViewById(R.id.elementsEmptyView);
        loadingView = fragmentView.findViewById(R.id.loadingView);
        cleanButton = fragmentView.findViewById(R.id.protectButton);
        cleanButton.setOnClickListener(this::onProtectButtonClicked);
        // Starts at a count of 0 because nothing is checked before the scan.
        cleanButton.setText(getString(R.string.appLockerButtonText, 0));
        // scan must come after the adapter and views are assigned, since its executor clears and
        // fills elementsAdapter.
        scan();
        onLoaded();
        return fragmentView;
    }
    public void onBackButtonClicked(View view) {
        popBack();
    }
    public void onProtectButtonClicked(View view) {
        clean();
    }
    @Override
    public void onElementCheckedStateChanged(OptimizableElement elementInfo, boolean isChecked) {
        // Posting through runOnUiThread applies the label change on the UI thread, whichever
        // thread reports the check.
        runOnUiThread(this::updateCleanButtonText);
    }
    @Override
    public void onElementAdded(OptimizableElement elementInfo) {}

    @Override
    public void onElementRemoved(OptimizableElement elementInfo) {}

    @Override
    public void onElementClicked(OptimizableElement elementInfo) {}

    @Override
    public void onRuntimeModeSet(String mode) {}

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    public void updateCleanButtonText() {
        // Fills the string's argument with the number of checked rows, so three checked apps give
        // a count of 3.
        cleanButton.setText(getString(R.string.appLockerButtonText, elementsAdapter.getCheckedItemsCount()));
    }
    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                // Clearing first makes a repeated scan replace the list instead of appending to
                // it.
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                elementsAdapter.addAll(Utils.getInstalledApps(getContext()));
            }
        };
        startScanning();
    }

    @Override
    public void clean() {
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() { }

            @Override
            public void onExecute() {
                // Replace the stored set of protected packages with the current selection
                SharedPreferences.Editor editor = getContext().getSharedPreferences(PROTECTED_PACKAGES, Context.MODE_PRIVATE).edit();
                // Clearing before putting rewrites the whole set, so apps unchecked since the last
                // save stop being protected. With nothing selected, the file ends up empty.
                editor.clear();
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    editor.putBoolean(element.packageName, true);
                    // On interruption the loop stops early, but apply and the service restart
                    // still run, saving only the packages put so far.
                    if (isInterrupted()) {
                        break;
                    }
                }
                editor.apply();
                // Restart the service so it picks up the new selection
                Intent intent = new Intent(getContext(), AppLockerService.class);
                getContext().stopService(intent);
                getContext().startService(intent);
            }
        };
        startCleaning();
    }
}
