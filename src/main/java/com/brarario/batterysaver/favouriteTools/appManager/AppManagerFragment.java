/*
 * Lists installed apps with their first-install dates, lets the user sort and check them, and
 * uninstalls the checked ones one at a time through the system uninstall screen. A scan executor
 * fills the adapter, then re-sorts it by the selected radio button. A cleaning executor walks the
 * checked elements: for each it stores the package name, launches the uninstall activity on the UI
 * thread and blocks on a semaphore that onActivityResult releases once it has checked whether the
 * package still exists. Sizes of removed apps are summed and shown in a completion modal.
 */
package com.brarario.batterysaver.favouriteTools.appManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.CompletionModalData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableLinearElementsAdapter;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AppManagerFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    private static final int APP_DELETING_REQUEST_CODE = 1000;
    public RadioGroup sortingSelector;
    /**
     * Written by the cleaning worker before it launches the uninstall screen and read in
     * onActivityResult on the UI thread; volatile makes the new name visible there.
     */
    public volatile String deletingPackage = "";
    /**
     * True only when the last uninstall left the package missing; the worker resets it after
     * counting the app.
     */
    public final AtomicBoolean deletingResult = new AtomicBoolean(false);
    /**
     * Starts with zero permits, so each acquire in clean waits for exactly one release from
     * onActivityResult.
     */
    public final Semaphore deletingSemaphore = new Semaphore(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_manager_fragment_view, container, false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());

        sortingSelector = rootView.findViewById(R.id.sortingSelectors);

        sortingSelector.setOnCheckedChangeListener((view, id)-> sortElements(id));

        elementsAdapter = new OptimizableLinearElementsAdapter(this);

        elementsList = rootView.findViewById(R.id.elementsList);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL);

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);

        elementsList.setAdapter(elementsAdapter);

        elementsView = rootView.findViewById(R.id.elementsView);
        elementsEmptyView =  rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);
        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener((v) -> clean());
        // Shows a count of 0 until the first checked-state change updates it.
        cleanButton.setText(getString(R.string.appManagerButtonText,0));
        scan();
        onLoaded();

        return rootView;
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean check) {
        // Recomputes the label from the adapter's current checked count, so repeated toggles
        // always match the real selection.
        runOnUiThread(() -> cleanButton.setText(getString(R.string.appManagerButtonText,elementsAdapter.getCheckedItemsCount())));
    }

    /**
     * These callbacks do nothing here; the button label is driven by onElementCheckedStateChanged.
     */
    @Override
    public void onElementClicked(OptimizableElement item) {

    }

    @Override
    public void onElementAdded(OptimizableElement element) {

    }

    @Override
    public void onElementRemoved(OptimizableElement element) {

    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public void onRuntimeModeSet(String runtimeMode) {

    }

    public void sortElements(int id){
        // An id that matches no case, such as -1 when no button is checked, leaves the order
        // unchanged but still refreshes the list.
        switch (id){
            // The date option compares description, which scan fills with the formatted install
            // date (dd.MM.yyyy), read as year, month, day.
            case R.id.sortByDateSelector:
                // Example: "05.03.2021" becomes "20210305", so plain string order matches calendar
                // order.
                Collections.sort(elementsAdapter.getElements(), Comparator.comparing(o -> o.description.substring(6) + o.description.substring(3, 5) + o.description.substring(0, 2)));
            break;
            case R.id.sortByNameSelector:
                Collections.sort(elementsAdapter.getElements(),(o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
            break;
            case R.id.sortBySizeSelector:
                // Sorts by size, largest first: sizes 5, 20, 12 end up as 20, 12, 5. Equal sizes
                // compare as 0 and keep their relative order, since Collections.sort is stable.
                Collections.sort(elementsAdapter.getElements(),(o1, o2) -> o2.size>o1.size?1:o2.size==o1.size?0:-1);
            break;
        }
        elementsAdapter.notifyDataSetChanged();
    }

    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                // Clearing first keeps a rescan from appending duplicates of apps already listed.
                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                PackageManager packageManager = getContext().getPackageManager();
                List<OptimizableElement> installedApps = Utils.getInstalledApps(getContext());

                for(OptimizableElement element:installedApps){
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(element.packageName,0);
                        // Locale.US keeps the two-digit day and month and the four-digit year at
                        // fixed positions, which the date sort slices by index.
                        element.description = new SimpleDateFormat("dd.MM.yyyy",Locale.US).format(packageInfo.firstInstallTime);
                        element.isChecked = false;
                        elementsAdapter.addItem(element);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.get().writeLog(this,LogLevel.ERROR,e);
                    }
                    // Checked after each package, so an interrupted scan keeps the apps already
                    // added.
                    if(isInterrupted()) break;
                }
            }

            @Override
            public void onPostExecute() {
                // Applies the currently selected order to the freshly loaded list.
                sortElements(sortingSelector.getCheckedRadioButtonId());
            }
        };
        startScanning();
    }

    @Override
    public void clean() {
        final AtomicLong deletingAmount = new AtomicLong(0);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                List<OptimizableElement> selectedElements = elementsAdapter.getSelectedElements();
                for(OptimizableElement element:selectedElements) {
                    // Checked before each uninstall prompt, so no new prompt is launched once the
                    // work is interrupted.
                    if(isInterrupted()) break;
                    try {
                        Intent deletingIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        deletingIntent.setData(Uri.parse(String.format(Locale.US,"package:%s",element.packageName)));

                        deletingPackage = element.packageName;

                        // The acquire below blocks this thread, so onExecute must not run on the
                        // UI thread, which has to deliver onActivityResult and release the permit.
                        runOnUiThread( () -> startActivityForResult(deletingIntent,APP_DELETING_REQUEST_CODE));

                        // Wait until onActivityResult reports whether the app was removed
                        deletingSemaphore.acquire();
                        if(deletingResult.get()) {
                            // Only this worker writes the total, so the get-then-set adds each
                            // removed app's size once; for example, 20 MB then 5 MB gives 25 MB.
                            deletingAmount.set(deletingAmount.get() + element.size);
                            deletingResult.set(false);
                        }

                        // The element leaves the list whether or not the uninstall went through.
                        elementsAdapter.removeItem(element);
                    } catch (InterruptedException e) {
                        Logger.get().writeLog(this,LogLevel.ERROR,e);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Converts the summed byte count into a value and a unit for the modal.
                HumanReadableSize readableSize = Utils.convertHumanReadableBytes(deletingAmount.get());
                showCompletionModal(new CompletionModalData(getString(R.string.appManagerCompleteTitle),
                        readableSize.size,readableSize.measure));

            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };
        startCleaning();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        if( requestCode==APP_DELETING_REQUEST_CODE ) {
            try {
                // The result code is not used. Success is judged by whether the package can still
                // be looked up, which also covers the user cancelling the prompt.
                getContext().getPackageManager().getApplicationInfo(deletingPackage, 0);
                deletingResult.set(false);
            } catch (PackageManager.NameNotFoundException e) {
                deletingResult.set(true);
            }
            // Released in both branches, so the waiting worker always resumes after each prompt.
            deletingSemaphore.release();
        }
    }
}
