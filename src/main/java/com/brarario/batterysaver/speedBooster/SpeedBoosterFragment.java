/*
 * Lists the elements returned by Utils.getRunningApps, keeps a byte total and count of the checked
 * ones, and stops the selected apps on request. onCreateView binds the views and adapter, then
 * calls scan, whose executor clears the adapter and total before adding elements not cleared in
 * the last five minutes. Check-state callbacks update the total, the labels and the button text
 * through runOnUiThread. clean builds an executor that stops each selected app, stores a cleared
 * time for apps without a usable pid, and finally shows the completion screen.
 */
package com.brarario.batterysaver.speedBooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragmentData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableLinearElementsAdapter;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedBoosterFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Name of the shared preferences file that maps a package name to the time, in milliseconds,
     * it was last cleared.
     */
    private static final String CLEANED_PACKAGES = "com.brarario.batterysaver.speed_booster.cleared_elements";

    /**
     * 5 × 60 × 1000 = 300000 ms, so a cleared app stays hidden from scans for five minutes.
     */
    private static final int APP_CLEANED_STATE_TIMEOUT = 5 * 60 * 1000;

    AnimationDrawable animationDrawable;

    LinearLayout lin;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speed_booster_fragment_view, container, false);
      AllAdsKeyPlace.LoadInterstitialAds(getActivity());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getActivity());
        CommonAds.NativeBannerAds(getActivity(), view.findViewById(R.id.adsContainer), view.findViewById(R.id.bannerLayout));
        CommonAds.BannerAds(getActivity(), view.findViewById(R.id.bannerContainer));
        lin = view.findViewById(R.id.boost);

        view.findViewById(R.id.backButton).setOnClickListener(v -> getFragmentManager().popBackStack());
        cleanupSizeLabel = view.findViewById(R.id.speedBoosterTitleLabel);
        cleanupMeasuresLabel = view.findViewById(R.id.speedMeasureTitleLabel);
        elementsSizeLabel = view.findViewById(R.id.elementsSizeLabel);
        // Starts as the text of a zero-byte size; the element callbacks later replace it with the
        // checked item count.
        elementsSizeLabel.setText(Utils.convertHumanReadableBytes(0).toString());
        elementsAdapter = new OptimizableLinearElementsAdapter(this, OptimizableLinearElementsAdapter.FLAG_HIDE_DESCRIPTION);
        elementsList = view.findViewById(R.id.runningAppsList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = view.findViewById(R.id.runningAppsView);
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener((View v) -> {
            clean();
        });
        // The button text carries the checked count, which is zero until elements are checked.
        cleanButton.setText(getString(R.string.speedBoosterButtonText, 0));
        // Scanning is started before onLoaded, so the adapter is already cleared and being filled
        // by the time the fragment reports it has loaded.
        scan();
        onLoaded();
        return view;
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.speedBoosterBoostTitle);
    }

    @Override
    public void onRuntimeModeSet(String mode) {

    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // Shows the number of checked items as a plain integer, not a byte size.
        runOnUiThread(() -> elementsSizeLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getCheckedItemsCount())));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        runOnUiThread(() -> elementsSizeLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getCheckedItemsCount())));
    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    /**
     * Running total in bytes of all checked elements; onPreExecute in scan resets it to zero so a
     * rescan starts from nothing.
     */
    public AtomicLong cleanupSize = new AtomicLong(0);


    @Override
    public void onElementCheckedStateChanged(OptimizableElement optimizableElement, boolean value) {
        runOnUiThread(() -> {
            // Adds the element's size when it is checked and subtracts it when unchecked; checking
            // a 300 MB and a 200 MB app gives 500 MB, and unchecking the first leaves 200 MB.
            cleanupSize.set(cleanupSize.get() + (value ? optimizableElement.size : -optimizableElement.size));
            HumanReadableSize size = Utils.convertHumanReadableBytes(cleanupSize.get());
            // The number and its unit go to separate labels, so only the size is formatted here,
            // to two decimals.
            cleanupSizeLabel.setText(String.format(Locale.US, "%.2f", size.size));
            cleanupMeasuresLabel.setText(size.measure);
            cleanButton.setText(getString(R.string.speedBoosterButtonText, elementsAdapter.getCheckedItemsCount()));
        });
    }

    private TextView cleanupSizeLabel;

    private TextView cleanupMeasuresLabel;

    private TextView elementsSizeLabel;

    public void saveAsCleared(Context context, String packageName, long clearedTime) {
        // Entries are keyed by package name, so saving again replaces the previous time; apply
        // writes the change to disk asynchronously.
        SharedPreferences.Editor preferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE).edit();
        preferences.remove(packageName);
        preferences.putLong(packageName, clearedTime);
        preferences.apply();
    }

    public long getAsClearedTime(Context context, String packageName) {
        SharedPreferences preferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
        // A package that was never saved reads as 0, which puts it far outside the five-minute
        // window and so it is always listed.
        return preferences.getLong(packageName, 0);
    }

    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long now = System.currentTimeMillis();
                for (OptimizableElement optimizableElement : Utils.getRunningApps(getContext())) {
                    // An element is listed only once its cleared time plus five minutes is in the
                    // past; cleared at 1000000 ms, it stays hidden until the clock passes 1300000
                    // ms.
                    if (getAsClearedTime(getContext(), optimizableElement.packageName) + APP_CLEANED_STATE_TIMEOUT < now) {
                        elementsAdapter.addItem(optimizableElement);
                    }
                    // The interruption check runs after each element is handled, so a stopped scan
                    // ends early with the elements added so far.
                    if (isInterrupted()) {
                        break;
                    }
                }
            }


            @Override
            public void onPreExecute() {
                cleanupSize.set(0);
                elementsAdapter.clear();
            }
        };
        startScanning();
    }

    @Override
    public void clean() {
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                long now = System.currentTimeMillis();
                // The service is looked up on each run and reused for every selected element.
                ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                for (OptimizableElement optimizableElement : elementsAdapter.getSelectedElements()) {
                    manager.killBackgroundProcesses(optimizableElement.packageName);
                    // Only an Integer pid other than zero is signalled and killed directly; apps
                    // stopped this way get no cleared time, so a later scan may list them again if
                    // they are still running.
                    if (optimizableElement.pid instanceof Integer && ((Integer) optimizableElement.pid) != 0) {
                        android.os.Process.sendSignal((Integer) optimizableElement.pid, android.os.Process.SIGNAL_KILL);
                        android.os.Process.killProcess((Integer) optimizableElement.pid);
                        manager.killBackgroundProcesses(optimizableElement.packageName);
                    } else {
                        // Without a usable pid, the app is only asked to stop and its package is
                        // recorded with the run's start time, which hides it from scans for five
                        // minutes.
                        saveAsCleared(getContext(), optimizableElement.packageName, now);
                    }

                }
            }

            @Override
            public void onPostExecute() {
                // Runs after the cleaning work, replacing this screen with the completion screen
                // built from the icon and title strings.
                showCompletionFragment(new CompletionFragmentData(R.drawable.speed_booster_complete_icon, getString(R.string.speedBoosterTitle), getString(R.string.speedBoosterCompleteTitle)));
            }
        };
        startCleaning();
    }

}
