/*
 * Screen that finds and removes junk. The category objects are built once, prepareJunk wires each
 * one to three shared counters, and onCreateView starts a scan right away. The scan executor
 * resets the counters, runs each category's scan, and then passes the categories with a non-zero
 * size to JunkAdapter. The counters track the total found (junkSize, in the header labels), the
 * size of checked elements (cleanupJunkSize, on the clean button) and the size reported cleaned
 * (cleanedSize, shown on the completion screen after clean runs each category's clean).
 */
package com.brarario.batterysaver.junkCleaner;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragmentData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.main.reminder.INotificationData;
import com.brarario.batterysaver.main.reminder.NotificationData;
import com.brarario.batterysaver.main.reminder.NotificationType;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class JunkCleanerFragment extends FragmentWrapper<JunkAdapter> {
    LinearLayout lin;
    AnimationDrawable animationDrawable;
    /**
     * The three counters are reset at the start of each scan and are otherwise changed only by the
     * listeners from prepareJunk.
     */
    public volatile AtomicLong cleanedSize = new AtomicLong(0L);
    public volatile AtomicLong cleanupJunkSize = new AtomicLong(0L);
    /**
     * Stops the category list from being rebuilt when the view is created again, so the same Junk
     * instances are reused.
     */
    private boolean isJunksAssigned = false;
    public volatile AtomicLong junkSize = new AtomicLong(0L);
    /**
     * Filled once in onCreateView; the scan and clean loops walk it in insertion order: memory,
     * cache, AD, old APK, more.
     */
    public List<Junk> junks = new ArrayList<>();
    private TextView junkMeasuresLabel;

    private TextView junkSizeLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.junk_cleaner_fragment_view, container, false);

        AllAdsKeyPlace.LoadInterstitialAds(getActivity());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getActivity());

        CommonAds.NativeBannerAds(getActivity(), view.findViewById(R.id.adsContainer), view.findViewById(R.id.bannerLayout));

        CommonAds.BannerAds(getActivity(), view.findViewById(R.id.bannerContainer));

        lin = view.findViewById(R.id.junkCleanerHeader);

        view.findViewById(R.id.backButton).setOnClickListener(v -> getFragmentManager().popBackStack());
        junkSizeLabel = view.findViewById(R.id.junkSizeTitleLabel);
        junkMeasuresLabel = view.findViewById(R.id.junkMeasureTitleLabel);
        // The header starts from zero. Locale.US fixes the decimal separator to a dot and %.2f
        // gives two decimals, so a size of 1.5 shows as 1.50.
        HumanReadableSize readableSize = Utils.convertHumanReadableBytes(0L);
        junkSizeLabel.setText(String.format(Locale.US, "%.2f", readableSize.size));
        junkMeasuresLabel.setText(readableSize.measure);
        if (!isJunksAssigned) {
            junks.add(new Junks.MemoryJunk(getActivity(), R.drawable.clean_memory_icon, getString(R.string.cleanMemoryBlockText)));
            junks.add(new Junks.CacheJunk(getActivity(), R.drawable.clean_cache_icon, getString(R.string.cleanCacheBlockText)));
            junks.add(new Junks.ADJunk(getActivity(), R.drawable.clean_ad_icon, getString(R.string.cleanADBlockText)));
            junks.add(new Junks.OldAPKJunk(getActivity(), R.drawable.clean_old_apk_icon, getString(R.string.cleanOldAPKText)));
            junks.add(new Junks.MoreJunk(getActivity(), R.drawable.clean_more_icon, getString(R.string.cleanMoreText)));

            isJunksAssigned = true;
        }

        // Listeners are registered again on every view creation, because destroy on a junk drops
        // them.
        for (Junk junk : junks) {
            prepareJunk(junk);
        }
        elementsAdapter = new JunkAdapter(getContext());
        elementsList = view.findViewById(R.id.junksList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.junksEmptyView);
        loadingView = view.findViewById(R.id.junksLoadingBar);
        cleanButton = view.findViewById(R.id.cleanButton);

        cleanButton.setOnClickListener((view1) -> clean());
        cleanButton.setText(getString(R.string.junkCleanerButtonText, Utils.convertHumanReadableBytes(cleanupJunkSize.get()).toString()));
        // The scan starts as soon as the view is set up, before the view is returned.
        scan();
        onLoaded();

        return view;
    }

    @Override
    public INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    /**
     * Static so the notification data can be built without a fragment instance; the instance
     * method delegates here.
     */
    public static INotificationData getStaticNotificationDataInterface() {
        return (context) -> new NotificationData(NotificationType.JUNK_CLEANER, context.getResources().getDrawable(R.drawable.broom_icon), context.getString(R.string.junkCleanerTitle), context.getString(R.string.junkCleanNotificationTicker), context.getString(R.string.junkCleanNotificationButton)) {
            @Override
            public String check() {
                return null;
            }
        };
    }

    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.junkCleanerBoostTitle);
    }

    @Override
    public void onRuntimeModeSet(String mode) {

    }

    @Override
    public void onDestroy() {
        // The scan is interrupted and awaited first: destroy waits for the lock that a scan holds
        // while it adds an element.
        super.onDestroy();

        for (Junk junk : junks) {
            junk.destroy();
        }
    }

    private void prepareJunk(Junk junk) {
        // Adds the category's change to the running total; a category going from 100 to 150 adds
        // 50. The labels are updated through runOnUiThread, so the view change runs on the UI
        // thread whichever thread reported the size.
        junk.setOnTotalSizeChanged((oldSize, newSize) -> {
            junkSize.set(junkSize.get() + (newSize - oldSize));

            runOnUiThread(() -> {
                HumanReadableSize readableSize = Utils.convertHumanReadableBytes(junkSize.get());
                junkSizeLabel.setText(String.format(Locale.US, "%.2f", readableSize.size));
                junkMeasuresLabel.setText(readableSize.measure);
            });
        });

        // Applies the +size or -size delta from a checkbox change, then shows the new total on the
        // clean button.
        junk.setOnCheckedElementsSizeChanged((prevSize, newSize) -> {
            cleanupJunkSize.set(cleanupJunkSize.get() + (newSize - prevSize));

            runOnUiThread(() -> cleanButton.setText(getString(R.string.junkCleanerButtonText, Utils.convertHumanReadableBytes(cleanupJunkSize.get()).toString())));

        });

        // Cleaned events arrive as (0, cleaned), so only newSize is summed.
        junk.setOnCleanedSizeChanged((prevSize, newSize) -> {
            cleanedSize.set(cleanedSize.get() + newSize);
        });
    }

    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                // The counters are reset before the adapter is cleared. Clearing destroys every
                // junk the adapter held, which also drops their listeners.
                junkSize.set(0);
                cleanupJunkSize.set(0);
                cleanedSize.set(0);

                elementsAdapter.clear();
            }

            @Override
            public void onExecute() {
                // On interrupt the loop stops after the current junk, as the cleaning loop does.
                for (Junk junk : junks) {
                    junk.scan();

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onExecutionFinished() {
                // Only junks that found something are shown in the list
                ArrayList<Junk> shownJunks = new ArrayList<>();
                // On interrupt, the categories after the current one are neither hidden, shown nor
                // listed.
                for (int count = 0; count < junks.size(); count++) {
                    if (junks.get(count).getSize() == 0) {
                        junks.get(count).hide();
                    } else {
                        junks.get(count).show();
                        shownJunks.add(junks.get(count));

                    }

                    if (isInterrupted()) {
                        break;
                    }
                }

                // Only the non-empty categories reach the adapter.
                elementsAdapter.setItems(shownJunks);
                elementsAdapter.notifyDataSetChanged();

                setWorkingLayout();
            }
        };

        startScanning();
    }

    @Override
    public void clean() {
        // Categories are cleaned in list order, each through its own clean. Freed sizes reach
        // cleanedSize only through the cleaned-size listener set in prepareJunk.
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (Junk junk : junks) {
                    junk.clean();

                    if (isInterrupted()) {
                        break;
                    }

                }

            }

            @Override
            public void onPostExecute() {
                // The completion text shows cleanedSize in readable units, as summed during the
                // clean.
                showCompletionFragment(new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon, getString(R.string.junkCleanerTitle), getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedSize.get()).toString())));


            }
        };

        startCleaning();



    }

}
