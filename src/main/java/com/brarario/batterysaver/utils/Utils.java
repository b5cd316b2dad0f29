/*
 * Holds stateless helpers for an optimizer UI. They turn byte counts into a value plus unit,
 * convert between dp and pixels, and ask the user for usage-access permission. They also pick a
 * file-type icon from a file's MIME type and build OptimizableElement lists of installed and
 * running non-system apps other than AppController.packageName. getFileIcon relies on
 * getFileMimeType, and both app-list builders share isAppSystem, getPackageLogo and the same skip
 * rules. getInstalledApps blocks while it waits for each size query on API 26 and lower, so it has
 * to run off the UI thread.
 */
package com.brarario.batterysaver.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.brarario.batterysaver.AD.AppController;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class Utils {
    /**
     * Divides by 1024 while the value is strictly above 1024, and counts the steps to choose the
     * unit. For example, 1536 gives 1.5 with KB, while exactly 1024 stays 1024 with B because the
     * test is strict. Zero and negative inputs skip the loop and come back unchanged in B.
     */
    public static HumanReadableSize convertHumanReadableBytes(long bytes) {
        double doubleBytes = bytes;
        int unitIndex = 0;
        while (doubleBytes > 1024) {
            doubleBytes = doubleBytes / 1024d;
            unitIndex++;
        }

        String bytesUnit = "B";

        switch (unitIndex) {
            case 1:
                bytesUnit = "KB";
                break;
            case 2:
                bytesUnit = "MB";
                break;
            case 3:
                bytesUnit = "GB";
                break;
        }

        return new HumanReadableSize(doubleBytes, bytesUnit);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale relative to the 160 dpi baseline. At 480 dpi the factor is
        // 3, so 10 dp becomes 30 px. The 160f literal keeps the division in floating point.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the inverse of convertDpToPixel, so 30 px at 480 dpi gives 10 dp.
        return px / (metrics.densityDpi / 160f);
    }


    /**
     * The same context both hosts the dialog and launches the settings screen. The negative button
     * has a null listener, so it only dismisses the dialog.
     */
    public static void showPermissionsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.usageAccessPermissionsRequestTitle)
                .setMessage(R.string.usageAccessPermissionsRequestMessage)
                .setPositiveButton(R.string.usageAccessPermissionsRequestPositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The usage-access settings screen opens only when isAccessGranted says
                        // access is missing; otherwise the tap just closes the dialog.
                        if (!isAccessGranted(context)) {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.usageAccessPermissionsRequestNegativeButton, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Looks up this app's uid and package through PackageManager and asks AppOpsManager for the
     * usage-stats op. Unlike hasStatsPermissions, it treats MODE_DEFAULT as not granted, so the
     * two methods can disagree.
     */
    private static boolean isAccessGranted(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // mode starts at 0, the value of MODE_ALLOWED. On API 19 and lower no query runs, so
            // this method reports access as granted.
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, this method answers as if access were not granted.
            return false;
        }
    }

    /**
     * Uses Process.myUid directly, so no package lookup can fail here.
     */
    public static boolean hasStatsPermissions(Context context) {
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // MODE_DEFAULT means app-ops holds no explicit choice, so the answer falls back to the
        // PACKAGE_USAGE_STATS permission check. Any other mode counts only if it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT)
            return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        else
            return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /* ######################     File Manager  ################## */

    public static String getFileMimeType(File file) {
        // The path becomes a file URI string so MimeTypeMap can take the extension from it. For
        // example, a path ending in song.mp3 yields "mp3".
        Uri fileUri = Uri.fromFile(file);

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri
                .toString());

        if (fileExtension != null) {
            // Extensions MimeTypeMap doesn't know can still give null here, so callers must accept
            // a null result.
            return MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension);
        }
        return null;
    }


    public static Drawable getFileIcon(Context context, File file) {

        String fileMimeTypeString = getFileMimeType(file);

        if (fileMimeTypeString != null) {

            String fileMimeTypeClassification = null;
            String fileMimeTypeValue = null;
            // Splits a type such as "application/zip" into "application" and "zip". A type with no
            // slash leaves fileMimeTypeValue null, so the check below skips the switch and the
            // unknown icon is used.
            String[] mimeTypeSplitArray = fileMimeTypeString.split("/");

            if (mimeTypeSplitArray.length > 1) {
                fileMimeTypeClassification = mimeTypeSplitArray[0];
                fileMimeTypeValue = mimeTypeSplitArray[1];
            } else {
                fileMimeTypeClassification = mimeTypeSplitArray[0];
            }


            if (fileMimeTypeClassification != null && fileMimeTypeValue != null) {

                // audio, text, image and video pick an icon from the top-level type alone. Only
                // application looks at the subtype: "application/pdf" gets the document icon and
                // "application/gzip" gets the archive icon. Any other top-level type falls through
                // to the unknown icon.
                switch (fileMimeTypeClassification) {
                    case "audio":
                        return context.getResources().getDrawable(R.drawable.music_file_type_icon);


                    case "text":
                        return context.getResources().getDrawable(R.drawable.text_file_type_icon);


                    case "image":
                        return context.getResources().getDrawable(R.drawable.image_file_type_icon);


                    case "video":
                        return context.getResources().getDrawable(R.drawable.video_file_type_icon);


                    case "application":
                        switch (fileMimeTypeValue) {
                            case "vnd.android.package-archive":
                                return context.getResources().getDrawable(R.drawable.application_file_type_icon);

                            case "zip":
                            case "gzip":
                            case "x-rar-compressed":
                                return context.getResources().getDrawable(R.drawable.archieve_file_type_icon);

                            default:
                                return context.getResources().getDrawable(R.drawable.document_file_type_icon);
                        }
                }
            }
        }

        // This fallback covers a null MIME type, a type without a subtype, and any top-level type
        // not matched above.
        return context.getResources().getDrawable(R.drawable.unknown_file_type_icon);
    }


    /* ######################     File Manager  ################## */


    /* ###########################################################
    #############################################################
    #########                                           #########
    #########         optimizable elements              #########
    #########                                           #########
    #############################################################
    ########################################################### */

    public static Bitmap drawableToBitmap(Drawable drawable) {
        try {
            // The bitmap takes the drawable's intrinsic size, so the drawable must report a
            // positive width and height. One that reports no intrinsic size makes createBitmap
            // throw, and that exception isn't caught here.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Setting the bounds to the whole canvas makes the drawable fill the bitmap exactly.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
            // Running out of memory is logged and returns null, so callers must handle a null
            // bitmap.
            return null;
        }
    }


    public static Drawable getPackageLogo(PackageManager packageManager, ApplicationInfo applicationInfo) {
        Drawable drawable = null;
        try {
            // If loading the icon runs out of memory, drawable stays null, and that null is passed
            // on into the OptimizableElement.
            drawable = applicationInfo.loadIcon(packageManager);
        } catch (OutOfMemoryError e) {
            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
        }

        return drawable;
    }


    public static List<OptimizableElement> getInstalledApps(Context context) {
        List<OptimizableElement> optimizableElementList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (final ApplicationInfo applicationInfo : packages) {
            // System apps and this app itself are left out of the list.
            if (!isAppSystem(applicationInfo) && !applicationInfo.packageName.equals(AppController.packageName)) {
                // Sizes start at zero and stay zero if the size query below fails.
                final PackageSize packageSize = new PackageSize(0, 0, 0);

                // API 26 (O) and lower query size through the hidden getPackageSizeInfo method by
                // reflection, with an asynchronous observer. Newer releases use
                // StorageStatsManager, which answers synchronously.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    try {
                        // The semaphore starts with zero permits, so acquire blocks until the
                        // callback releases one. There is no timeout, so the thread waits as long
                        // as the callback takes. If the reflective lookup or invoke throws,
                        // acquire is skipped.
                        final Semaphore semaphore = new Semaphore(0);
                        final Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getPackageSizeInfo.invoke(pm, applicationInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                // This write happens on the callback's thread. The release/acquire
                                // pair makes it visible before the element is built below.
                                packageSize.set(pStats);
                                semaphore.release();
                            }
                        });

                        //Wait for the call-back. Do not wait in the UI thread
                        semaphore.acquire();
                    } catch (Exception e) {
                        Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                    }
                } else {
                    try {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);

                        // Stats come for the default storage volume and the current user. Any
                        // exception, for example a missing usage-access grant, is logged and
                        // leaves the sizes at zero.
                        StorageStats stats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, applicationInfo.packageName, android.os.Process.myUserHandle());
                        packageSize.set(stats);
                    } catch (Exception e) {
                        Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                    }
                }

                OptimizableElement optimizableElement = new OptimizableElement(getPackageLogo(pm, applicationInfo),
                        (String) applicationInfo.loadLabel(pm),
                        (String) applicationInfo.loadDescription(pm),
                        applicationInfo.packageName,
                        packageSize,
                        true);

                optimizableElementList.add(optimizableElement);
            }
        }

        return optimizableElementList;
    }


    /**
     * Uses one of two strategies by API level. Before API 22, each running process is mapped from
     * its uid to a package and recorded with its pid and total PSS. From API 22 on, each installed
     * app not flagged stopped is recorded with the size of its APK file instead of its memory use.
     * Both strategies skip system apps, this app, and entries whose size is zero.
     */
    public static List<OptimizableElement> getRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();

        ArrayList<OptimizableElement> runningApps = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                // A uid that doesn't resolve to a package getApplicationInfo accepts ends in
                // NameNotFoundException, which is logged, and that process is skipped.
                String packageName = packageManager.getNameForUid(procInfo.uid);
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

                    if (!isAppSystem(applicationInfo) && !packageName.equals(AppController.packageName)) {
                        long usedMemory = 0;

                        // Memory is queried for one pid at a time. getTotalPss reports kilobytes,
                        // so 51200 means about 50 MB.
                        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{procInfo.pid});

                        if (memInfo.length > 0) {
                            usedMemory = memInfo[0].getTotalPss();
                        }

                        // Processes reporting zero PSS are left out.
                        if (usedMemory > 0) {
                            runningApps.add(new OptimizableElement(getPackageLogo(packageManager, applicationInfo),
                                    (String) applicationInfo.loadLabel(packageManager),
                                    "",
                                    applicationInfo.packageName,
                                    procInfo.pid,
                                    usedMemory,
                                    true));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                }
            }
        } else {
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo applicationInfo : packages) {
                // Here an app counts as running when FLAG_STOPPED is clear.
                if (!isAppStopped(applicationInfo) && !isAppSystem(applicationInfo) && !applicationInfo.packageName.equals(AppController.packageName)) {
                    // File.length gives 0 for a missing or unreadable APK, so the next check drops
                    // such apps. The value is in bytes, not a memory figure.
                    long usedMemory = new File(applicationInfo.publicSourceDir).length();

                    if (usedMemory > 0) {
                        runningApps.add(new OptimizableElement(getPackageLogo(packageManager, applicationInfo),
                                (String) applicationInfo.loadLabel(packageManager),
                                "",
                                applicationInfo.packageName,
                                usedMemory,
                                true));
                    }
                }
            }
        }

        return runningApps;
    }



    private static boolean isAppSystem(ApplicationInfo applicationInfo) {
        // A nonzero bitwise AND means the FLAG_SYSTEM bit is set.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static boolean isAppStopped(ApplicationInfo applicationInfo) {
        // A nonzero bitwise AND means the FLAG_STOPPED bit is set.
        return (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }
}
