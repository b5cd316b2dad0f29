/*
 * Hosts the main screen: a swipeable pager whose pages come from navigationFragments, kept in step
 * with a bottom navigation bar so that picking a menu item moves the pager and a page change
 * checks the matching item. On creation it installs an uncaught-exception logger, wires these
 * listeners, and reads the launching intent's action to hand a StartupAction to the MAIN page's
 * MainFragment. A back press first rewinds the pager, then pops the current page's child back
 * stack, and finishes only after a second press within EXIT_BUTTON_TIMEOUT. selectedMenuItemId and
 * isExitConfirmed are the state these handlers share.
 */
package com.brarario.batterysaver.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarario.batterysaver.AppPrefs;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapperCompletion;
import com.brarario.batterysaver.logger.Event;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.main.reminder.ReminderNotification;
import com.brarario.batterysaver.utils.LocaleHelper;
import com.brarario.batterysaver.utils.TabPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityMain extends AppCompatActivity {

    /**
     * Set by popBackIfNeeded after the exit toast is shown and cleared by a delayed task; while it
     * is true, the next back press on an empty back stack finishes the activity.
     */
    @NonNull
    private AtomicBoolean isExitConfirmed = new AtomicBoolean(false);

    @NonNull
    private LinearLayout permissionRequestView;

    AppPrefs pref;

    /**
     * Pages in pager order: each entry's index is its pager position, and the adapter reads this
     * list directly, so it must be filled before onCreate sets the adapter.
     */
    @NonNull
    public List<NavigationFragment> navigationFragments = new ArrayList<>();

    private TabPager pager;

    /**
     * Menu id of the page now shown, used by the navigation listener to tell a reselect from a
     * switch; it is assigned in onCreate and is null before then.
     */
    @NonNull
    public AtomicInteger selectedMenuItemId;

    private static final int WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Milliseconds the exit confirmation stays armed (2000).
     */
    private static final int EXIT_BUTTON_TIMEOUT = 2 * 1000;

    public ActivityMain() {
        // Only the MAIN entry is added, at MAIN.ordinal(), which is 0. List.add at an index beyond
        // the current size throws, so entries must be added in ordinal order.
        navigationFragments.add(NavigationFragments.MAIN.ordinal(), new NavigationFragment(new MainFragment(), R.id.user));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        LocaleHelper.onAttach(this);
        super.onCreate(savedInstanceState);



        // Installed before the layout is inflated, so any later failure in this method is already
        // logged.
        startExceptionCatcher();

        setContentView(R.layout.main_activity);
        pref = new AppPrefs(ActivityMain.this);
        permissionRequestView = findViewById(R.id.permissionsRequest);
        findViewById(R.id.requestPermissionButton).setOnClickListener(v -> checkPermissions());
        pager = findViewById(R.id.menuLayout);
        // For each position the adapter returns the same Fragment instance held in
        // navigationFragments, and its count follows the list size.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return navigationFragments.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return navigationFragments.size();
            }
        });
        // Starts on the first entry's menu id, matching the pager's default position 0.
        selectedMenuItemId = new AtomicInteger(navigationFragments.get(0).getMenuId());

        final BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener((MenuItem item) -> {
            // Reselecting the current item does not switch pages. It pops that page's inner back
            // stack without arming the exit toast, and returning false leaves the selection
            // unchanged.
            if (item.getItemId() == selectedMenuItemId.get()) {
                popBackIfNeeded(false);
                return false;
            }
            selectedMenuItemId.set(item.getItemId());
            // The pager moves to the index whose entry carries the tapped menu id. An id with no
            // entry leaves the pager where it is, though selectedMenuItemId has already changed.
            for (int index = 0; index < navigationFragments.size(); index++) {
                if (navigationFragments.get(index).getMenuId() == item.getItemId()) {
                    pager.setCurrentItem(index);
                }
            }

            return true;
        });
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, final float v, final int i1) {
            }

            @Override public void onPageSelected(final int i) {
                // Menu item order is taken to equal pager order, so page i checks the i-th menu
                // item.
                final MenuItem item = bottomNavigationView.getMenu().getItem(i);
                selectedMenuItemId.set(item.getItemId());
                item.setChecked(true);
            }

            @Override public void onPageScrollStateChanged(final int i) {
            }
        });
        // Gives false when the current page's fragment is not attached and true when its menuFrame
        // holds no FragmentWrapper. Otherwise it performs a click on the pager and gives the
        // wrapper's isSwipeEnabled value.
        pager.setOnSwipeListener((v, e) -> {
            final Fragment fragment = navigationFragments.get(pager.getCurrentItem()).getFragment();
            if (fragment == null || !fragment.isAdded()) {
                return false;
            }

            final Fragment mainFrame = fragment.getChildFragmentManager().findFragmentById(R.id.menuFrame);
            if (!(mainFrame instanceof FragmentWrapper)) {
                return true;
            }

            pager.performClick();
            return ((FragmentWrapper) mainFrame).isSwipeEnabled();
        });
        // Every path in this class sets the permission prompt to GONE and the pager to VISIBLE.
        permissionRequestView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        YandexMetrica.reportEvent("OpenApp");
        final Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            @Nullable StartupAction startupAction = null;
            @Nullable Event startingFrom = null;
            // Each of the four reminder actions maps to a StartupAction, an analytics event and a
            // notification-tap startingFrom. The hash-code match in the default branch sets no
            // startingFrom, so Logger records nothing for it.
            if (action != null) {
                switch (action) {
                    case ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE: {
                        YandexMetrica.reportEvent("ClickJunkNotifications");

                        startupAction = StartupAction.OPEN_JUNK_CLEANER;
                        startingFrom = Event.NOTIFICATION_TAPPED;
                        break;
                    }
                    case ReminderNotification.LARGE_FILES_NOTIFICATION_ACTION_TYPE: {
                        YandexMetrica.reportEvent("ClickLargeFilesNotifications");

                        startupAction = StartupAction.OPEN_LARGE_FILES;
                        startingFrom = Event.NOTIFICATION_TAPPED;
                        break;
                    }
                    case ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE: {
                        YandexMetrica.reportEvent("ClickCoolerNotifications");

                        startupAction = StartupAction.OPEN_CPU_COOLER;
                        startingFrom = Event.NOTIFICATION_TAPPED;
                        break;
                    }
                    case ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE:
                        YandexMetrica.reportEvent("ClickDuplicatedPhotosNotifications");

                        startupAction = StartupAction.OPEN_DUPLICATED_PHOTOS;
                        startingFrom = Event.NOTIFICATION_TAPPED;
                        break;
                    default:
                        // the notification cleaner action is recognised by its hash code only
                        if (action.hashCode() == 1679005946) {
                            startupAction = StartupAction.OPEN_NOTIFICATION_CLEANER;
                            YandexMetrica.reportEvent("ClickClearNotifications");
                        }
                }
                // The startup action is delivered only when an action was recognised, and it goes
                // to the MAIN page's fragment cast to MainFragment.
                if (startupAction != null) {
                    ((MainFragment) navigationFragments.get(NavigationFragments.MAIN.ordinal()).getFragment())
                            .setStartupAction(startupAction);
                    if (startingFrom != null) {
                        Logger.get().writeEvent(this, startingFrom);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Page 2 (2 - 2 = 0) and page 1 (1 - 1 = 0) both animate straight back to page 0. Only on
        // page 0 does back reach the fragment stack and the exit logic.
        if (pager.getCurrentItem() == 2) {
            pager.setCurrentItem(pager.getCurrentItem() - 2, true);
        } else if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            // popBackIfNeeded returns false only when exit is already confirmed or the menuFrame
            // fragment is missing, and in those cases the activity finishes.
            if (!popBackIfNeeded(true)) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final @NonNull String[] permissions,
                                           final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Whatever the grant results, the prompt is hidden and the pager shown once this request
        // returns.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE) {
            permissionRequestView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relaunches with the same intent, so onCreate reads its action again and any startup action
     * it carries is reapplied.
     */
    public void restart() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Returns true when the press was consumed (a detached page, a popped child stack, or a shown
     * exit toast) and false to let the caller finish. Example: the first back press on an empty
     * stack shows the toast and returns true, and a second press within 2000 ms finds
     * isExitConfirmed set and returns false. With showExitRequest false and nothing to pop, it
     * returns true without arming exit.
     */
    private boolean popBackIfNeeded(final boolean showExitRequest) {
        final Fragment navFragment = navigationFragments.get(pager.getCurrentItem()).getFragment();
        if (!navFragment.isAdded()) {
            Logger.get().writeLog(ActivityMain.this, LogLevel.WARNING, "Trying to pop back detached fragment");
            return true;
        }
        // A non-empty child back stack is handed to the menuFrame fragment, so FragmentWrapper and
        // FragmentWrapperCompletion run their own popBack, while any other fragment gets a plain
        // popBackStack.
        if (navFragment.getChildFragmentManager().getBackStackEntryCount() != 0) {

            final Fragment fragment = navFragment.getChildFragmentManager().findFragmentById(R.id.menuFrame);
            if (fragment == null || !fragment.isAdded()) {
                Logger.get().writeLog(ActivityMain.this, LogLevel.WARNING, "Trying to pop back detached fragment or fragment is undefined");
                return false;
            }
            if (fragment instanceof FragmentWrapper) {
                ((FragmentWrapper) fragment).popBack();
            } else if (fragment instanceof FragmentWrapperCompletion) {
                ((FragmentWrapperCompletion) fragment).popBack();
            } else {
                navFragment.getChildFragmentManager().popBackStack();
            }
            return true;
        } else if (isExitConfirmed.get()) {
            return false;
        } else if (showExitRequest) {
            Toast.makeText(ActivityMain.this, getString(R.string.exitRequest), Toast.LENGTH_SHORT).show();
            isExitConfirmed.set(true);

            // Posted on this thread's looper. compareAndSet clears the flag after the timeout only
            // if it is still set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExitConfirmed.compareAndSet(true, false);
                }
            }, EXIT_BUTTON_TIMEOUT);
        }
        return true;
    }

    private void checkPermissions() {
        // Runtime permission requests exist only from API 23 (M); below that the permission is
        // granted at install.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST_CODE);
            }
        }

        // The prompt is hidden at once, without waiting for the result of the permission dialog.
        permissionRequestView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    private enum NavigationFragments {
        MAIN,
        FAVTOOLS,
        USER
    }

    /**
     * Each uncaught throwable is logged with LogLevel.UNCAUGHT and then passed to the previously
     * installed handler, or the process exits with status 2 if there was none. Because every
     * onCreate calls this, each call wraps whatever handler is installed at that moment.
     */
    private void startExceptionCatcher() {
        // the previous handler is kept so that uncaught exceptions are still passed on to it
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Logger.get().writeLog(this, LogLevel.UNCAUGHT, throwable);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                //noinspection CallToSystemExit
                System.exit(2);
            }
        });
    }


    /**
     * Pairs a pager page's fragment with the bottom-navigation menu id that selects it.
     */
    private class NavigationFragment {
        private final int menuId;
        @NonNull
        public final Fragment fragment;

        NavigationFragment(@NonNull final Fragment fragment, final int menuId) {
            this.fragment = fragment;
            this.menuId = menuId;
        }

        @NonNull
        public Fragment getFragment() {
            return fragment;
        }

        public int getMenuId() {
            return menuId;
        }
    }
}
