package com.brarario.batterysaver.fragmentWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.logger.Event;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.main.reminder.INotificationData;
import com.brarario.batterysaver.main.reminder.NotificationData;
import com.brarario.batterysaver.main.reminder.ReminderService;

import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base screen that runs a scan pass and a clean pass on background threads and switches among
 * loading, working and completion layouts.
 */
@SuppressWarnings("ConstantConditions")
public abstract class FragmentWrapper<T extends RecyclerView.Adapter> extends Fragment {

    public static final String COMPLETION_FRAGMENT_TAG = "NotificationCleanerCompletionFragmentView";
    public static final String RUNTIME_MODE = "RUNTIME_MODE";
    public static final String MODE_START_IMMEDIATE = "MODE_START_IMMEDIATE";

    public Activity activity;

    public T elementsAdapter;

    public View elementsView;

    protected View elementsEmptyView;

    public View loadingView;

    protected RecyclerView elementsList;

    protected Button cleanButton;

    protected FragmentExecutor scanningExecutor;

    protected FragmentExecutor cleaningExecutor;

    protected BackAction backAction = BackAction.POP_MAIN;

    /**
     * One permit, taken by both passes, so a scan and a clean never run at the same time.
     */
    public final Semaphore scanningSemaphore = new Semaphore(1);

    /**
     * Taken by both passes and by onDestroy, so the fragment is not destroyed while a pass is
     * between its acquire and release.
     */
    public final Semaphore interruptingSemaphore = new Semaphore(1);

    public final AtomicBoolean isCleaningComplete = new AtomicBoolean(false);

    private static final long CLEANING_TIMEOUT = 3000;

    private static final String LAST_CLEANING_TIME_KEY = "fragmentLastCleaningTime";

    private String fragmentTag;

    private IFragmentWrapperListener lifecycleListener;

    private final Runnable cleaningRunnable = new Runnable() {
        @Override
        public void run() {

            // Counts the permits taken, so that finally gives back exactly those, also when an
            // interrupt or an exception ends the pass between or after the acquires.
            int permits = 0;

            try {

                // Both passes acquire in this same order; acquiring in a different order in one
                // pass could deadlock.
                interruptingSemaphore.acquire();
                permits++;

                scanningSemaphore.acquire();
                permits++;

                // Taken before onPreExecute so the layout switch counts toward the minimum
                // cleaning duration.
                long currentTime = SystemClock.elapsedRealtime();

                if (!cleaningExecutor.isInterrupted()) {

                    // Posted, not awaited: onExecute may start before onPreExecute has run, and
                    // the post is dropped if the fragment is no longer added.
                    runOnUiThread(() -> {

                        setLoadingLayout();

                        cleaningExecutor.onPreExecute();

                    });
                }

                if (!cleaningExecutor.isInterrupted()) {

                    cleaningExecutor.onExecute();
                }

                // Interrupts are checked through the executor, not the thread, because
                // SystemClock.sleep ignores thread interrupts.
                if (!cleaningExecutor.isInterrupted()) {

                    long timeSpent = SystemClock.elapsedRealtime() - currentTime;

                    // Pads the pass to at least CLEANING_TIMEOUT; e.g. 1200 ms spent leaves 1800
                    // ms of sleep, while 100 ms or less remaining is not slept.
                    long timeRest = CLEANING_TIMEOUT - timeSpent;

                    if (timeRest > 100) SystemClock.sleep(timeRest);

                }

                if (!cleaningExecutor.isInterrupted()) {

                    runOnUiThread(() -> {

                        cleaningExecutor.onPostExecute();

                        elementsAdapter.notifyDataSetChanged();

                        setCompletionLayout();

                        cleaningExecutor.onExecutionFinished();
                    });
                }

                // Runs on this thread, so the flag and stored time can be set before the posted
                // completion layout appears.
                if (!cleaningExecutor.isInterrupted()) {

                    isCleaningComplete.set(true);

                    saveLastCleaningTime(System.currentTimeMillis());
                }

                if (!cleaningExecutor.isInterrupted()) {

                    final INotificationData interfaces = getNotificationDataInterface();

                    // With the default getNotificationDataInterface returning null, no reminder
                    // broadcast is sent.
                    if (interfaces != null) {

                        final NotificationData data = interfaces.getNotificationData(getContext());

                        if (data != null) {

                            final Intent intent = new Intent(ReminderService.NOTIFICATION_REMINDER_LISTENER);

                            intent.putExtra(ReminderService.NOTIFICATION_REMINDER_LISTENER_TYPE_KEY, data.type.getAction());

                            activity.getBaseContext().sendBroadcast(intent);
                        }
                    }
                }

            } catch (InterruptedException ex) {

                Logger.get().writeLog(this, LogLevel.ERROR, ex);
            } finally {

                // Cleared before the releases so a new pass can be started once the permits are
                // free.
                cleaningExecutor.executionThread = null;

                if (permits > 1) scanningSemaphore.release();

                if (permits > 0) interruptingSemaphore.release();
            }
        }
    };
    private final Runnable scanningRunnable = new Runnable() {
        @Override
        public void run() {

            // Counts the permits taken, so that finally gives back exactly those, also when an
            // interrupt or an exception ends the pass between or after the acquires.
            int permits = 0;

            try {

                interruptingSemaphore.acquire();
                permits++;

                scanningSemaphore.acquire();
                permits++;

                if (!scanningExecutor.isInterrupted()) {

                    final Semaphore preExecuted = new Semaphore(0);

                    activity.runOnUiThread(() -> {

                        setLoadingLayout();

                        scanningExecutor.onPreExecute();

                        preExecuted.release();
                    });

                    // onExecute waits for onPreExecute, which may clear the list it fills; an
                    // interrupt from onDestroy ends the wait.
                    try { preExecuted.acquire(); } catch (InterruptedException ignored) { }
                }

                if (!scanningExecutor.isInterrupted()) {

                    scanningExecutor.onExecute();
                }

                if (!scanningExecutor.isInterrupted()) {

                    runOnUiThread(() -> {

                        scanningExecutor.onPostExecute();

                        elementsAdapter.notifyDataSetChanged();

                        setWorkingLayout();

                        scanningExecutor.onExecutionFinished();
                    });
                }

            } catch (InterruptedException ex) {

                Logger.get().writeLog(this, LogLevel.ERROR, ex);
            } finally {

                scanningExecutor.executionThread = null;

                if (permits > 1) scanningSemaphore.release();

                if (permits > 0) interruptingSemaphore.release();
            }
        }
    };

    /**
     * Returns label for boost button
     *
     * @param context - context
     * @return label
     */
    public abstract String getBoostTitle(Context context);

    /**
     * Scans for possible cleanup
     */
    public abstract void scan();

    /**
     * Cleans up
     */
    public abstract void clean();

    /**
     * Called when a runtime mode other than immediate start is passed in the arguments
     *
     * @param runtimeMode - bundle value
     */
    public abstract void onRuntimeModeSet(String runtimeMode);

    /**
     * Shorthand without an event or arguments.
     */
    public static void openFragment(FragmentManager fragmentManager, Fragment targetFragment) {
        openFragment(fragmentManager, null, targetFragment, null);
    }

    public static void openFragment(FragmentManager fragmentManager, Event event, Fragment targetFragment) {
        openFragment(fragmentManager, event, targetFragment, null);
    }

    public static void openFragment(FragmentManager fragmentManager, Fragment targetFragment, Bundle data) {
        openFragment(fragmentManager, null, targetFragment, data);
    }

    public static void openFragment(FragmentManager fragmentManager, Event event, Fragment targetFragment, Bundle data) {

        // A fragment that is already added is left untouched and no event is logged.
        if (!targetFragment.isAdded()) {

            // Ensures the target always receives a non-null arguments bundle.
            if (data == null) data = new Bundle();

            targetFragment.setArguments(data);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.menuFrame, targetFragment);

            transaction.addToBackStack(targetFragment.getTag());

            //Commit without state loss exception
            transaction.commitAllowingStateLoss();

            if (event != null) Logger.get().writeEvent(targetFragment.getContext(), event);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Cached here; getContext returns this field, so it is null before onCreate.
        activity = getActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        if (lifecycleListener != null) lifecycleListener.onFragmentAttached(fragmentTag);
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Reports whether a clean pass finished during this fragment's life.
        if (lifecycleListener != null)
            lifecycleListener.onFragmentDetached(fragmentTag, isCleaningComplete.get());
    }

    @Override
    public void onDestroy() {

        // Each running executor is told first, then its thread is interrupted; both fields are
        // cleared so later start calls are not refused.
        if (scanningExecutor != null) {

            Thread thread = scanningExecutor.executionThread;

            if (thread != null && !thread.isInterrupted()) {

                scanningExecutor.onInterrupt();

                thread.interrupt();
            }

            scanningExecutor.executionThread = null;
        }

        if (cleaningExecutor != null) {

            Thread thread = cleaningExecutor.executionThread;

            if (thread != null && !thread.isInterrupted()) {

                cleaningExecutor.onInterrupt();

                thread.interrupt();
            }

            cleaningExecutor.executionThread = null;
        }

        try {

            // Blocks the main thread until any running pass releases this permit, which may
            // include the remaining minimum-duration sleep.
            interruptingSemaphore.acquire();

            super.onDestroy();

            interruptingSemaphore.release();

        } catch (InterruptedException ex) {

            Logger.get().writeLog(this, LogLevel.ERROR, ex);
        }
    }

    /**
     * Returns base framework context class
     *
     * @return android context
     */
    @Override
    public final Context getContext() {

        return activity;
    }

    /**
     * Set fragment lifecycle listener. For internal using.
     *
     * @param fragmentTag       - fragment tag
     * @param lifecycleListener - listener
     */
    public void setLifecycleListener(String fragmentTag, IFragmentWrapperListener lifecycleListener) {

        this.fragmentTag = fragmentTag;

        this.lifecycleListener = lifecycleListener;
    }

    /**
     * Return last cleaning time
     *
     * @param context - application context
     * @return last cleaning time in Unix millis
     */
    public long getLastCleaningTime(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when this subclass has never stored a time.
        return preferences.getLong(getCleaningTimeKey(), 0);
    }

    /**
     * Defines is need to perform cleaning when fragment created
     *
     * @return false - fragment creation is not trigger for cleaning, true - fragment creation does
     * trigger cleaning.
     */
    public boolean isCleanOnImmediateStartup() {

        return true;
    }

    /**
     * Defines whether swipe is enabled
     *
     * @return false - swipe is disabled, true - swipe is enabled
     */
    public boolean isSwipeEnabled() {

        return true;
    }

    /**
     * Handles the runtime mode passed in the fragment arguments
     */
    public void onLoaded() {

        //FragmentTransition passed bundle
        final Bundle arguments = getArguments();

        // Does nothing unless RUNTIME_MODE is present and non-null.
        if (arguments != null && arguments.containsKey(RUNTIME_MODE)) {

            final String runtimeMode = arguments.getString(RUNTIME_MODE);

            if (runtimeMode != null) {

                if (!runtimeMode.equals(MODE_START_IMMEDIATE)) {

                    //Handle runtime mode other than immediate start
                    onRuntimeModeSet(runtimeMode);
                } else {

                    //Is need to perform cleaning when startup
                    if (isCleanOnImmediateStartup()) clean(); else saveLastCleaningTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Show completion fragment
     *
     * @param data - completion fragment data set
     */
    public void showCompletionFragment(CompletionFragmentData data) {

        final Bundle arguments = new Bundle();

        // These keys are the contract with CompletionFragment's argument reading.
        arguments.putInt(CompletionFragment.ICON, data.icon);

        arguments.putString(CompletionFragment.TITLE, data.title);

        arguments.putString(CompletionFragment.LARGE_TITLE, data.largeTitle);

        arguments.putString(CompletionFragment.MESSAGE, data.message);

        arguments.putString(CompletionFragment.COMMENT, data.comment);

        FragmentWrapperCompletion view = new CompletionFragment();

        view.setArguments(arguments);

        showCompletionFragment(view);
    }

    /**
     * Show completion modal
     *
     * @param data - modal data set
     */
    public void showCompletionModal(CompletionModalData data) {

        final Bundle arguments = new Bundle();

        arguments.putString(CompletionModal.TITLE, data.title);

        // Size is stored as a double; the reader must use getDouble with this key.
        arguments.putDouble(CompletionModal.SIZE, data.size);

        arguments.putString(CompletionModal.MEASURE, data.measure);

        FragmentWrapperCompletion view = new CompletionModal();

        view.setArguments(arguments);

        showCompletionFragment(view);
    }

    /**
     * Set action when back pressed button clicked
     *
     * @param backAction - {@link BackAction}
     */
    public void setBackAction(BackAction backAction) {

        this.backAction = backAction;
    }

    /**
     * Closes view
     */
    public void popBack() {

        // backAction must not be null, since a switch on null throws NullPointerException.
        switch (backAction) {

            case POP_BACK:
                getFragmentManager().popBackStack();
                break;

            case POP_MAIN:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /**
     * Returns notification data provider used for the reminder broadcast after cleaning
     *
     * @return data object
     */
    public INotificationData getNotificationDataInterface() {

        return null;
    }

    /**
     * Run runnable on UI thread with contract realisation
     *
     * @param runnable - runnable
     */
    public final void runOnUiThread(Runnable runnable) {

        FragmentActivity activity = getActivity();

        // The runnable is silently dropped when there is no activity or the fragment is not added.
        if (activity != null && isAdded()) activity.runOnUiThread(runnable);
    }

    /**
     * Sets layout for loading proc
     */
    public void setLoadingLayout() {

        cleanButton.setEnabled(false);

        loadingView.setVisibility(View.VISIBLE);

        elementsView.setVisibility(View.GONE);

        elementsEmptyView.setVisibility(View.GONE);

        cleanButton.setVisibility(View.GONE);
    }

    /**
     * Sets layout for ordinary working proc
     */
    public void setWorkingLayout() {

        loadingView.setVisibility(View.GONE);

        // An empty adapter shows the empty view and hides the clean button.
        if (elementsAdapter.getItemCount() == 0) {

            elementsView.setVisibility(View.GONE);

            elementsEmptyView.setVisibility(View.VISIBLE);

            cleanButton.setVisibility(View.GONE);

        } else {

            elementsView.setVisibility(View.VISIBLE);

            elementsEmptyView.setVisibility(View.GONE);

            cleanButton.setVisibility(View.VISIBLE);
        }

        // Re-enables the button that setLoadingLayout disabled.
        cleanButton.setEnabled(true);
    }

    /**
     * Sets layout for after clean complete proc
     */
    public void setCompletionLayout() {

        loadingView.setVisibility(View.GONE);

        elementsView.setVisibility(View.GONE);

        elementsEmptyView.setVisibility(View.GONE);

        cleanButton.setVisibility(View.GONE);
    }

    /**
     * Run scanning executor
     */
    public void startScanning() throws IllegalArgumentException {

        if (scanningExecutor == null)
            throw new IllegalArgumentException("Scanning executor is not defined in this scope");

        // Only one scan at a time; the field is cleared at the end of the pass and in onDestroy.
        if (scanningExecutor.executionThread != null)
            throw new IllegalArgumentException("Scanning is already running");

        Thread thread = new Thread(scanningRunnable);

        // Stored before the start, so a pass that ends at once clears it and does not leave a
        // finished thread behind.
        scanningExecutor.executionThread = thread;

        if (!thread.isInterrupted()) thread.start();
    }

    /**
     * Run cleaning executor
     */
    public void startCleaning() {

        if (cleaningExecutor == null)
            throw new IllegalArgumentException("Cleaning executor is not defined in this scope");

        // Only one clean at a time; the field is cleared at the end of the pass and in onDestroy.
        if (cleaningExecutor.executionThread != null)
            throw new IllegalArgumentException("Cleaning is already running");

        Thread thread = new Thread(cleaningRunnable);

        // Stored before the start, so a pass that ends at once clears it and does not leave a
        // finished thread behind.
        cleaningExecutor.executionThread = thread;

        if (!thread.isInterrupted()) thread.start();
    }

    private void showCompletionFragment(FragmentWrapperCompletion view) {

        final FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {

            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Added rather than replaced, so this fragment stays beneath the completion view.
            transaction.add(R.id.menuFrame, view);

            transaction.addToBackStack(COMPLETION_FRAGMENT_TAG);

            //Commit without state loss exception
            transaction.commitAllowingStateLoss();

        } else {

            Logger.get().writeLog(this, LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined");
        }
    }

    private String getCleaningTimeKey() {

        // The key is per subclass, e.g. class Foo gives "Foo_fragmentLastCleaningTime"; renaming a
        // subclass loses its stored time.
        return String.format(Locale.US, "%s_%s", getClass().getSimpleName(), LAST_CLEANING_TIME_KEY);
    }

    /**
     * Save last cleaning time
     *
     * @param timeMillis - cleaning time in Unix millis
     */
    public void saveLastCleaningTime(long timeMillis) {

        String key = getCleaningTimeKey();

        // Needs the activity cached in onCreate.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        final SharedPreferences.Editor editor = preferences.edit();

        editor.remove(key);

        editor.putLong(key, timeMillis);

        // apply writes asynchronously; an immediate read through the same preferences already sees
        // the new value.
        editor.apply();
    }
}
