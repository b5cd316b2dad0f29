/*
 * Groups the scanners behind the junk cleaner, one nested Junk subclass per junk category. Each
 * scan fills the Junk through addElement with OptimizableElements; clean later reads the elements
 * the user selected from getElementsAdapter and reports each one through onElementCleaned, so scan
 * has to run before clean has anything to act on. OldAPKJunk and MemoryJunk work on files under
 * external storage. CacheJunk deletes nothing and instead keeps per-package running totals in a
 * SharedPreferences file, so its scan only lists cache growth since the last clean. MoreJunk and
 * ADJunk have empty scan and clean.
 */
package com.brarario.batterysaver.junkCleaner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class Junks {

    /**
     * Name of the SharedPreferences file CacheJunk uses; its keys are package names and its values
     * are the cache bytes counted as cleared so far.
     */
    private static final String CLEANED_PACKAGES = "com.brarario.batterysaver.junk_cleaner.cleared_elements";

    public static class OldAPKJunk extends Junk {

        private final String APK_EXTENSION = "apk";
        private Activity activity;

        OldAPKJunk(Activity activity, int icon, String title) {
            super(icon, title);
            this.activity = activity;
        }

        /**
         * Walks the tree depth first and returns every regular file whose extension equals
         * APK_EXTENSION, with subdirectory results added before the files that follow them.
         */
        private List<File> searchAPKFilesInDirectory(File directory) {
            File[] files = directory.listFiles();
            // listFiles returns null when the path is not a readable directory, so unreadable
            // folders are skipped instead of failing the whole walk.
            if (files == null)
                return Collections.emptyList();

            List<File> apkFiles = new ArrayList<>();
            for (File file : files) {
                if (file.isDirectory())
                    apkFiles.addAll(searchAPKFilesInDirectory(file));
                else {
                    // The equals comparison is exact, so a file matches only when getFileExtension
                    // returns "apk" itself.
                    if (JunkUtils.getFileExtension(file).equals(APK_EXTENSION))
                        apkFiles.add(file);
                }
            }

            return apkFiles;
        }

        @Override
        public void scan() {
            // The search starts at the root of external storage and recurses into every subfolder,
            // so its time grows with the number of files there.
            File rootDirectory = Environment.getExternalStorageDirectory();
            List<File> apkFiles = searchAPKFilesInDirectory(rootDirectory);
            for (File apkFile : apkFiles) {
                long fileSize = apkFile.length();
                // Empty files are not listed. Because the absolute path is passed where a package
                // name normally goes, clean can rebuild the File from it.
                if (fileSize > 0)
                    addElement(new OptimizableElement(
                            getActivity().getResources().getDrawable(R.drawable.appmanager_tool_icon),
                            getActivity().getString(R.string.oldAPKJunkElementTitlePostfix, apkFile.getName()),
                            "",
                            apkFile.getAbsolutePath(),
                            fileSize,
                            false));
            }

            // The UI-facing checked state is reset through runOnUiThread, so it is applied on the
            // UI thread after the element list is built.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(false);
                }
            });
        }

        @Override
        public void clean() {
            List<OptimizableElement> selectedElements = getElementsAdapter().getSelectedElements();
            for (OptimizableElement element: selectedElements) {
                // For APK elements the package name holds the file path
                File file = new File(element.packageName);
                // Only files that were actually deleted are reported with their scanned size. A
                // failed delete leaves the element unreported and gives no error.
                if (file.delete())
                    onElementCleaned(element, element.size);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }


    /**
     * Category with empty scan and clean, so it never lists or cleans any element.
     */
    public static class MoreJunk extends Junk {
        private Activity activity;
        MoreJunk(Activity activity, int icon, String title) {
            super(icon, title);
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void scan() {

        }

        @Override
        public void clean() {

        }
    }

    /**
     * Lists installed apps whose external files folder is not empty, and clean empties that folder
     * for each selected app.
     */
    public static class MemoryJunk extends Junk {
        private Activity activity;

        MemoryJunk(Activity activity, int icon, String title) {
            super(icon, title);
            this.activity = activity;
        }

        @Override
        public void scan() {
            List<OptimizableElement> elements = Utils.getInstalledApps(getActivity().getBaseContext());
            for (OptimizableElement element: elements) {
                // The folder size only decides whether the app is listed. The element is added as
                // getInstalledApps returned it, so its own size is what clean later reports.
                long size = JunkUtils.getFolderSize(getDataDirectory(element.packageName));
                if (size > 0) {
                    addElement(element);
                }
            }
        }

        @Override
        public void clean() {
            for (OptimizableElement element: getElementsAdapter().getSelectedElements()) {
                // Only the contents are deleted, so the files folder itself remains for the app.
                JunkUtils.deleteFolderContents(getDataDirectory(element.packageName));
                onElementCleaned(element, element.size);
            }
        }

        /**
         * Builds <external storage>/Android/data/<package>/files for an installed app.
         */
        private File getDataDirectory(String packageName) {
            // Example: if external storage is /sdcard and the package is a.b, the result is
            // /sdcard/Android/data/a.b/files.
            String path = String.format(Locale.US, "%s%sAndroid%sdata%s%s%sfiles",
                    Environment.getExternalStorageDirectory().getAbsolutePath(),
                    File.separator, File.separator, File.separator, packageName,
                    File.separator);
            return new File(path);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * Reports cache as the growth since the last clean. Each clean adds the cleaned amount to a
     * stored per-package total, and each scan subtracts that total from the current cache size.
     */
    public static class CacheJunk extends Junk {
        private Activity activity;

        CacheJunk(Activity activity, int icon, String title) {
            super(icon, title, false);
            this.activity = activity;
        }

        private void saveAsCleared(Context context, String packageName, long size) {
            SharedPreferences preferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The remove and put go into the same editor, so the stored value is simply replaced.
            // apply writes asynchronously without a result.
            editor.remove(packageName);
            editor.putLong(packageName, size);
            editor.apply();
        }

        private long getAsClearedSize(Context context, String packageName) {
            SharedPreferences preferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
            // Packages never cleaned read as 0, so their whole cache size is listed.
            return preferences.getLong(packageName, 0L);
        }

        @Override
        public void scan() {
            List<OptimizableElement> elements = Utils.getInstalledApps(getActivity().getBaseContext());
            for (OptimizableElement element: elements) {
                // Example: cache 500 with 300 recorded as cleared gives 200 to list. Cache 500
                // with 500 recorded gives 0, and the app is skipped.
                long clearElementSize = element.packageSize.cacheSize - getAsClearedSize(getActivity().getBaseContext(), element.packageName);
                if (clearElementSize != 0) {
                    addElement(new OptimizableElement(element.icon, element.title, element.description,
                            element.packageName, clearElementSize < 0 ? element.packageSize.cacheSize : clearElementSize,
                            true));
                }
            }
        }

        @Override
        public void clean() {
            for (OptimizableElement element: getElementsAdapter().getSelectedElements()) {
                // The new total is the listed size plus the old total, which matches the current
                // cache size. For example, listed 200 plus stored 300 gives 500, so the next scan
                // shows only new growth.
                saveAsCleared(getActivity().getBaseContext(), element.packageName, element.size+getAsClearedSize(getActivity().getBaseContext(), element.packageName));
                onElementCleaned(element, element.size);
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }


    /**
     * Category with empty scan and clean, so it never lists or cleans any element.
     */
    public static class ADJunk extends Junk {
        private Activity activity;

        ADJunk(Activity activity, int icon, String title) {
            super(icon, title);
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void scan() {

        }

        @Override
        public void clean() {

        }
    }

}
