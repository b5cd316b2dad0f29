/*
 * Process-wide logger created eagerly as a single instance. Its constructor fixes a log file path
 * of the form <external storage>/<appName>.log. writeEvent forwards an Event to the YandexMetrica
 * analytics library. Every writeLog overload ends in the Class version, which prints to logcat and
 * makes sure the log file exists.
 */
package com.brarario.batterysaver.logger;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.brarario.batterysaver.AD.AppController;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final Logger instance = new Logger();
    private File logFile;
    private static final String EVENT_TAG       = "user_action_event";
    private static final String LOG_TAG         = "#CLEANER";

    private Logger(){
        logFile = new File(String.format(Locale.US, "%s%s%s.log",
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                File.separator, AppController.appName));
    }

    /**
     * The instance already exists when the class loads, so the synchronized block only guards the
     * return and never creates anything.
     */
    public static Logger get() {
        synchronized (instance) {
            return instance;
        }
    }

    public void writeEvent(Context context, Event event) {
        EventLogAction action = event.get();
        Bundle bundle = new Bundle();
        bundle.putString(action.type, action.subType);
        // The reported event name is the toString of the Event's EventLogAction. The bundle built
        // above is not passed to the report.
        YandexMetrica.reportEvent(event.get().toString());
    }

    public void writeLog(Class classs, LogLevel level, String msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        // Every level, ERROR included, goes to logcat through Log.d. A line reads like
        // "[2020:01:02 03:04:05\tMyClass\tINFO] message".
        Log.d(LOG_TAG, String.format(Locale.US, "[%s\t%s\t%s] %s", sdf.format(new Date(System.currentTimeMillis())), classs.getSimpleName(), level.name(), msg));

        try {
            // Short-circuit evaluation means createNewFile runs only when the file is missing. A
            // false from createNewFile means the file could not be made, which leads to the error
            // branch.
            if(logFile.exists() || logFile.createNewFile()) {
                switch (level) {
                    case DEBUG:
                    case INFO: {
                        break;
                    }
                    case ERROR: {
                        break;
                    }
                    case UNCAUGHT:
                    case VERBOSE:
                    case WARNING:
                    default: {
                        break;
                    }
                }
            } else
                Log.e(LOG_TAG, "Could not create log file");
        } catch (IOException ioException) {
            // An I/O failure while creating the file is only printed, so logging never throws to
            // its caller.
            ioException.printStackTrace();
        }
    }

    public void writeLog(Object object, LogLevel level, String msg) {
        writeLog(object.getClass(), level, msg);
    }

    public void writeLog(Object object, LogLevel level, Throwable throwable) {
        // The message becomes the throwable's localized message, or "null" when there is none,
        // followed on a new line by the stack trace frames in Arrays.toString form.
        String message = String.format(Locale.US, "%s\n%s",
                throwable.getLocalizedMessage(), Arrays.toString(throwable.getStackTrace()));
        writeLog(object.getClass(), level, message);
    }
}
