package com.brarario.batterysaver.junkCleaner;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

class JunkUtils {
    /**
     * Returns the extension without the dot, as taken from the file URI. This can be empty when
     * the name has no extension.
     */
    static String getFileExtension(File file) {
        Uri fileUri = Uri.fromFile(file);

        return MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
    }

    /**
     * A missing path gives 0, a plain file gives its length, and an unlistable directory gives 0.
     * Subdirectories are summed recursively.
     */
    static long getFolderSize(File folder) {
        if (!folder.exists()) {
            return 0L;
        }

        if (!folder.isDirectory()) {
            return folder.length();
        }

        long sizeBytes = 0;

        String[] folderPaths = folder.list();

        if (folderPaths == null) {
            return 0L;
        }

        for (String path : folderPaths) {

            // list() returns bare names, so resolve them against the folder
            File file = new File(folder, path);

            if (!file.isDirectory()) {
                sizeBytes += file.length();
            } else {
                sizeBytes += getFolderSize(file);
            }

        }

        return sizeBytes;
    }

    /**
     * Deletes everything inside the folder, subdirectories included, and keeps the folder itself.
     * A missing path or a plain file gives null from listFiles and is left alone.
     */
    static void deleteFolderContents(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            deleteFolderContents(file);
            file.delete();
        }
    }
}
