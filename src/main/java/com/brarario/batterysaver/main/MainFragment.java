/*
 * Builds the main dashboard screen. Tool buttons open the cleaner, booster, cooler, saver,
 * large-file and user screens in the child fragment manager, and labels show battery, memory and
 * storage figures. A static LinkedHashMap of tool wrappers, filled in the constructor, feeds both
 * the grid buttons and the big boost button, which offers the tool with the oldest last cleaning
 * time. Each wrapper reports back through onFragmentDetached, which picks that tool again;
 * onResume refreshes the same view. onCreateView stores the context and child fragment manager in
 * static fields that the static openers read, and it registers a battery receiver that
 * onDestroyView releases.
 */
package com.brarario.batterysaver.main;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.batterySaver.BatterySaverFragment;
import com.brarario.batterysaver.cpuCooler.CPUCoolerFragment;
import com.brarario.batterysaver.favouriteTools.largeFiles.LargeFilesFragment;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.fragmentWrapper.IFragmentWrapperListener;
import com.brarario.batterysaver.junkCleaner.JunkCleanerFragment;
import com.brarario.batterysaver.logger.Event;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.speedBooster.SpeedBoosterFragment;
import com.brarario.batterysaver.utils.Utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainFragment extends Fragment implements IFragmentWrapperListener {

    private static final String BATTERY_SAVER_FRAGMENT_TAG = "BATTERY_SAVER";
    private static final String CPU_COOLER_FRAGMENT_TAG = "CPU_COOLER";
    private static final String JUNK_CLEANER_FRAGMENT_TAG = "JUNK_CLEANER";
    private static final String SPEED_BOOSTER_FRAGMENT_TAG = "SPEED_BOOSTER";
    private static final String NOTIFICATIONS_CLEANER_FRAGMENT_TAG = "NOTIFICATIONS_CLEANER";
    /**
     * Not read anywhere in the shown code.
     */
    private String temp;

    // Child fragment manager used by the static openers
    public static FragmentManager childFragmentManager;

    /**
     * Static copy of the fragment's context from onCreateView. openDuplicatedPhotos and
     * clearDuplicatedPhotos dereference it, so calling them before any view exists throws a
     * NullPointerException.
     */
    public static Context context;

    /**
     * Shared by every MainFragment instance, keyed by the *_FRAGMENT_TAG strings. Iteration order
     * is insertion order, which getNextBoostFragment uses to break ties.
     */
    public static Map<String, BoostButtonAction> boostableFragments = new LinkedHashMap<String, BoostButtonAction>();

    /**
     * Pairs a tool's wrapper instance with the event logged when the boost button opens it. The
     * same wrapper object is reused each time the tool is opened, from the grid or from the boost
     * button.
     */
    public static class BoostButtonAction {
        public final Event eventType;
        public final FragmentWrapper fragment;

        public BoostButtonAction(Event eventType, FragmentWrapper fragment) {
            this.eventType = eventType;
            this.fragment = fragment;
        }
    }

    /**
     * Each construction puts the same four keys again with fresh wrappers. Because LinkedHashMap
     * keeps a key's first insertion position when it is replaced, the order stays junk, speed,
     * cpu, battery.
     */
    public MainFragment() {
        //NOTE: use fragment tags as a key
        boostableFragments.put(JUNK_CLEANER_FRAGMENT_TAG, new BoostButtonAction(Event.BIG_BUTTON_CLEAN, new JunkCleanerFragment()));
        boostableFragments.put(SPEED_BOOSTER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_BOOST, new SpeedBoosterFragment()));
        boostableFragments.put(CPU_COOLER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_COOL_DOWN, new CPUCoolerFragment()));
        boostableFragments.put(BATTERY_SAVER_FRAGMENT_TAG, new BoostButtonAction(Event.BUG_BUTTON_SAVE_POWER, new BatterySaverFragment()));

        // Registers this fragment as each wrapper's lifecycle listener, using the map key as the
        // tag. onFragmentDetached receives that tag back.
        for(String key : boostableFragments.keySet()){
            FragmentWrapper fragment = boostableFragments.get(key).fragment;
            if(fragment != null) fragment.setLifecycleListener(key, this);
        }
    }

    private View boostButton;
public static final String NOTIFY_BOOST = "com.brarario.batterysaver.main.boost";
    public static final String NOTIFY_JUNK = "com.brarario.batterysaver.main.junk";
    public static final String NOTIFY_CPU = "com.brarario.batterysaver.main.cpu";
    public static final String NOTIFY_DUPLICATE = "com.brarario.batterysaver.main.dupli";
    public static final String NOTIFY_BATTERY = "com.brarario.batterysaver.main.battery";
    public static final String NOTIFY_NOTIFICATION = "com.brarario.batterysaver.main.noti";
    static int NOTIFICATION_ID = 100;
    /**
     * Calls getActivity(), so it needs the fragment to be attached. NotificationChannel exists
     * only from API 26.
     */
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true); // it is optional
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
    /**
     * Evaluated once per instance at construction. It holds true on API 16 and above.
     */
    boolean currentVersionSupportBigNotification = currentVersionSupportBigNotification();

    //Try to get the versoin of ANDROID currently using.
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_view, container, false);
        boostButton = view.findViewById(R.id.boostButton);
        context = getContext();

        // Saved statically so the anonymous listeners and static openers reach the same manager
        // without holding the fragment.
        childFragmentManager = getChildFragmentManager();
        AllAdsKeyPlace.LoadInterstitialAds(getActivity());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getActivity());
        CommonAds.NativeAdd(getActivity(), view.findViewById(R.id.adsContainer), view.findViewById(R.id.rlBanner));

        // The button's background must be an AnimationDrawable or this cast throws. Frames
        // cross-fade over 1000 ms each way.
        AnimationDrawable buttonAnimation = (AnimationDrawable) boostButton.getBackground();
        buttonAnimation.setEnterFadeDuration(1000);
        buttonAnimation.setExitFadeDuration(1000);
        buttonAnimation.start();

        boostLabel = view.findViewById(R.id.boostLabel);
        boostLabel.setText("");

        boostLevelLabel = view.findViewById(R.id.boostLevelLabel);
        // Shows 0 until updateView, run from onResume, fills in the real figure.
        boostLevelLabel.setText(getString(R.string.boostButtonLabelUsed, 0));

        view.findViewById(R.id.junkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // On API 26+ without the stats permission reported by Utils.hasStatsPermissions,
                // it shows the dialog and opens nothing. The same guard precedes each tool button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
                    Utils.showPermissionsDialog(context);
                    return;
                }
                FragmentWrapper.openFragment(childFragmentManager, Event.MAIN_BUTTON_CLEAN, boostableFragments.get(JUNK_CLEANER_FRAGMENT_TAG).fragment);
            }
        });

        view.findViewById(R.id.boosterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
                    Utils.showPermissionsDialog(context);
                    return;
                }
                FragmentWrapper.openFragment(childFragmentManager, Event.MAIN_BUTTON_BOOST, boostableFragments.get(SPEED_BOOSTER_FRAGMENT_TAG).fragment);
            }
        });
        view.findViewById(R.id.coolerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
                    Utils.showPermissionsDialog(context);
                    return;
                }
                FragmentWrapper.openFragment(childFragmentManager, Event.MAIN_BUTTON_COOL_DOWN, boostableFragments.get(CPU_COOLER_FRAGMENT_TAG).fragment);
            }
        });
        batteryLevelLabel = view.findViewById(R.id.batteryLevelLabel);
        batteryLevelLabel.setText("0%");
        // Registered on the application context, so the receiver outlives this fragment's context.
        // onDestroyView must unregister it to keep one registration per created view.
        getContext().getApplicationContext().registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        view.findViewById(R.id.saverButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
                    Utils.showPermissionsDialog(context);
                    return;
                }
                FragmentWrapper.openFragment(childFragmentManager, Event.MAIN_BUTTON_SAVE_POWER, boostableFragments.get(BATTERY_SAVER_FRAGMENT_TAG).fragment);
            }
        });
        view.findViewById(R.id.cleanerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
                    Utils.showPermissionsDialog(context);
                    return;
                }
                // Opens a new LargeFilesFragment each click, not a map entry, so it is not tracked
                // by the boost button.
                FragmentWrapper.openFragment(getChildFragmentManager(), new LargeFilesFragment());
            }
        });
        view.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other buttons there is no return here, so the user screen opens even
                // after the dialog is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
                    Utils.showPermissionsDialog(context);
                }
                FragmentWrapper.openFragment(getChildFragmentManager(), new UserFragment());

            }
        });
        return view;
    }

    public static void openDuplicatedPhotos() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)) {
            Utils.showPermissionsDialog(context);
            return;
        }
        // Duplicate photos is an activity, not a wrapper in boostableFragments, so it is started
        // as the user menu starts it.
        Logger.get().writeEvent(context, Event.MAIN_BUTTON_SAVE_POWER);
        context.startActivity(new Intent(context, DuplicateImageActivity.class));
    }

    /**
     * Unlike openDuplicatedPhotos, this skips the permission check and logs
     * MAIN_BUTTON_CLEAR_DUPLICATES.
     */
    public static void clearDuplicatedPhotos() {
        Logger.get().writeEvent(context, Event.MAIN_BUTTON_CLEAR_DUPLICATES);
        context.startActivity(new Intent(context, DuplicateImageActivity.class));
    }

    private TextView boostLabel;
    private TextView boostLevelLabel;
    /**
     * Not read anywhere in the shown code.
     */
    private AtomicBoolean isExitConfirmed = new AtomicBoolean(false);

    private StartupAction startupAction = null;

    /**
     * Takes effect only if set before the fragment attaches, because only onAttach reads it.
     */
    public void setStartupAction(StartupAction action) {
        startupAction = action;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(startupAction == null) return;
        FragmentWrapper fragmentWrapper = null;
        // onAttach runs before onCreateView, so the static childFragmentManager is not yet set;
        // getChildFragmentManager() is used directly below.
        switch (startupAction) {
            case OPEN_NOTIFICATION_CLEANER:
                BoostButtonAction notificationsCleaner = boostableFragments.get(NOTIFICATIONS_CLEANER_FRAGMENT_TAG);
                fragmentWrapper = notificationsCleaner != null ? notificationsCleaner.fragment : null;
                break;
            case OPEN_JUNK_CLEANER:
                fragmentWrapper = new JunkCleanerFragment();
                break;
            case OPEN_LARGE_FILES:
                fragmentWrapper = new LargeFilesFragment();
                break;
            case OPEN_DUPLICATED_PHOTOS:
                break;
            case OPEN_CPU_COOLER:
                fragmentWrapper = new CPUCoolerFragment();
                break;
        }
        // OPEN_DUPLICATED_PHOTOS leaves this null, so it opens nothing; so does
        // OPEN_NOTIFICATION_CLEANER while no notification cleaner is put in boostableFragments.
        if(fragmentWrapper == null) return;
        FragmentWrapper.openFragment(getChildFragmentManager(), fragmentWrapper);
    }

    @Override
    public void onFragmentDetached(String tag, boolean isCleaned) {
        // A closing tool may have changed its last cleaning time, so the boost button target is
        // picked again.
        updateView(tag);
    }

    @Override
    public void onFragmentAttached(String tag) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null tag makes updateView re-pick the boost target as well as refresh the usage
        // figure.
        updateView();
    }

    @Override
    public void onDestroyView() {
        getContext().getApplicationContext().unregisterReceiver(batteryLevelReceiver);
        super.onDestroyView();
    }

    private void updateView() {
        updateView(null);
    }

    private void updateView(String tag) {
        BoostButtonAction nextBoostFragment;
        // A tag that is not a map key skips the boost button and refreshes only the usage label.
        if(tag == null || boostableFragments.containsKey(tag)) {
            nextBoostFragment = getNextBoostFragment();
            boostLabel.setText(nextBoostFragment.fragment.getBoostTitle(getContext()));
            boostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle arg = new Bundle();
                    // Tells the wrapper to start its work at once instead of waiting for the user.
                    // The listener captures the tool chosen now, not at click time.
                    arg.putString(FragmentWrapper.RUNTIME_MODE, FragmentWrapper.MODE_START_IMMEDIATE);
                    FragmentWrapper.openFragment(getChildFragmentManager(), nextBoostFragment.eventType, nextBoostFragment.fragment, arg);
                }
            });
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Despite the name, this is the available share of RAM as a percentage. For example, 1.5
        // GB free of 4 GB gives 37.
        long ramUsed = (long) ((double)mi.availMem/(double)mi.totalMem*100.0);
        StatFs statFs_InternalStorage = new StatFs(Environment.getDataDirectory().getPath());
        // Block size and count are each divided by 100. The scaling cancels in the free/total
        // ratio below, so only the percentage matters.
        double totalSize_InternalStorage = statFs_InternalStorage.getBlockSizeLong() / 100.00 * (statFs_InternalStorage.getBlockCountLong() / 100.00);
        double freeSpace_InternalStorage = statFs_InternalStorage.getBlockSizeLong() / 100.00 * (statFs_InternalStorage.getAvailableBlocksLong() / 100.00);

        double freeSpaceInternal = freeSpace_InternalStorage / totalSize_InternalStorage * 100 ;
        // Stays 0 when external storage is not mounted or absent. That also selects the two-way
        // average below.
        double freeSpaceExternal = 0;
        File ext = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)  && ext.exists()) {
            StatFs statFs_ExternalStorage = new StatFs(ext.getPath());
            double totalSize_ExternalStorage = statFs_ExternalStorage.getBlockSizeLong() / 100.00 * (statFs_ExternalStorage.getBlockCountLong() / 100.00);
            double freeSpace_ExternalStorage = statFs_ExternalStorage.getBlockSizeLong() / 100.00 * (statFs_ExternalStorage.getAvailableBlocksLong() / 100.00);

            freeSpaceExternal =  (freeSpace_ExternalStorage / totalSize_ExternalStorage * 100 );

        }

        // Averages the RAM and internal percentages, plus the external one when it is nonzero. For
        // example, 40 and 60 round to 50; adding an external 20 gives 120 / 3 = 40.
        boostLevelLabel.setText(getString(R.string.boostButtonLabelUsed,
                Math.round((ramUsed + freeSpaceInternal + freeSpaceExternal) / (freeSpaceExternal != 0 ? 3.0 : 2.0))));
    }

    private BoostButtonAction getNextBoostFragment() {
        BoostButtonAction[] boostFragments = boostableFragments.values().toArray(
                new BoostButtonAction[boostableFragments.size()]);

        // Requires a non-empty map, or index 0 throws. The result is the entry with the lowest last
        // cleaning time, the least recently cleaned tool; on ties the first in insertion order wins.
        long minTime = boostFragments[0].fragment.getLastCleaningTime(getContext());
        BoostButtonAction next = boostFragments[0];

        // Only a strictly lower time replaces the pick. With equal times junk, the first inserted,
        // wins.
        for(int i = 1; i < boostFragments.length; i++) {
            long time = boostFragments[i].fragment.getLastCleaningTime(getContext());
            if(time < minTime) {
                minTime = time;
                next = boostFragments[i];
            }
        }
        return next;
    }

    public TextView batteryLevelLabel;

    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = -1;
            if (intent != null) {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
            int scale = -1;
            if (intent != null) {
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            }

            // Level is scaled to a percentage of the reported scale. For example, level 57 with
            // scale 100 gives 57, and level 3 with scale 4 gives 75.
            int percentage = (int)((float)level / (float)scale * 100);
            // Locale.US keeps ASCII digits whatever the device locale.
            batteryLevelLabel.setText(String.format(Locale.US, "%d%%", percentage));
        }
    };
}
