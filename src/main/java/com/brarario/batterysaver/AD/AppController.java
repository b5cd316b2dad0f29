package com.brarario.batterysaver.AD;

import android.app.Application;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.main.reminder.ReminderService;

/**
 * The application: publishes the package and app names and starts the reminders.
 */
public class AppController extends Application {
    public static String packageName;
    public static String appName;

    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        appName = getString(R.string.app_name);
        // The manifest's InitializationProvider has normally set WorkManager up already; this
        // returns that instance, or sets it up where providers start lazily (Robolectric).
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        new ReminderService(this).start();
    }
}
