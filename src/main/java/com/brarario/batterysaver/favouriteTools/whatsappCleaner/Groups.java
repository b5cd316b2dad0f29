/*
 * Finds and deletes WhatsApp files on external storage, grouped by kind. Each nested Group
 * subclass reads one or more fixed folders under the external storage root through searchFiles and
 * passes the results to addElements. When one is clicked, it opens an image or file detail
 * fragment with its elements in a Bundle. When cleaned, it hands its live element list to
 * deleteFiles, which treats each element's packageName as the path to remove. deleteFiles reports
 * each deleted file, then the end of the run, back to the group.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

import android.content.Context;
import android.os.Bundle;

import com.brarario.batterysaver.favouriteTools.whatsappCleaner.filesGroup.WhatsappCleanerFilesGroupFragment;
import com.brarario.batterysaver.favouriteTools.whatsappCleaner.imagesGroup.WhatsappCleanerImagesGroupFragment;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Groups {
    /**
     * Bundle key under which onElementClicked passes a group's elements to the detail fragment it
     * opens.
     */
    public static String ELEMENTS_KEY = "GroupElementsArray";

    /**
     * Lists the regular files in path as OptimizableElements and skips any file named .nomedia, in
     * any letter case. Subdirectories are never added themselves and are searched only when
     * recursive is true. A missing path, a non-directory or a null listFiles result gives an empty
     * list rather than an error. Example: a folder holding a.opus, .NOMEDIA and a subfolder with
     * b.opus yields [a.opus] when recursive is false and [a.opus, b.opus] when it is true, in
     * listFiles order.
     */
    public static List<OptimizableElement> searchFiles(Context context, File path, boolean recursive) {
        List<OptimizableElement> files = new ArrayList<>();

        if (path.exists() && path.isDirectory()) {
            File[] subFiles = path.listFiles();
            if (subFiles != null) {
                for (File file : subFiles) {
                    if (!file.isDirectory()) {
                        if (!file.getName().equalsIgnoreCase(".nomedia")) {
                            // Passes the icon, the name, an empty third argument, the absolute
                            // path and the size in bytes; the size is read once here, so later
                            // changes to the file do not show up.
                            files.add(new OptimizableElement(Utils.getFileIcon(context, file), file.getName(), "", file.getAbsolutePath(), file.length(), true));
                        }
                    } else if (recursive) {
                        files.addAll(searchFiles(context, file, recursive));
                    }
                }
            }
        }

        return files;
    }

    /**
     * Deletes each element's file, using its packageName as the path. Each success is reported to
     * the group, and completion is signalled once at the end. The loop walks a copy of files, so
     * the list itself can shrink while the loop runs. A file that fails to delete stays in the
     * list and gets no callback. On an empty list, only onCleaningComplete is called.
     */
    public static void deleteFiles(final Group group, List<OptimizableElement> files) {
        for (Iterator<OptimizableElement> iterator = new ArrayList<>(files).iterator(); iterator.hasNext();) {
            OptimizableElement element = iterator.next();
            File fileToDelete = new File(element.packageName);
            if (fileToDelete.delete()) {
                // The list is backing the UI, so the removal happens on the UI thread
                group.getParentFragment().runOnUiThread(new Runnable() {
                    public void run() {
                        files.remove(element);
                    }
                });

                // Runs on the calling thread right after the removal has only been posted, so the
                // element may still be in files when this is called.
                group.onElementRemoved(element);
            }
        }
        // Reached after the loop whether or not any deletion succeeded.
        group.onCleaningComplete();
    }

    /**
     * Sent images plus the top-level WhatsApp Images folder, shown in the image fragment.
     */
    public static class ImagesGroup extends Group {

        ImagesGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerImagesGroupFragment(), arguments);
        }

        /**
         * Both folders are listed non-recursively, so the second call skips the Sent subfolder
         * already read by the first; the results are appended Sent first.
         */
        @Override
        public void scan() {
            // String.valueOf on the File gives its path string, to which the WhatsApp subfolder is
            // then appended.
            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Images/Sent"), false));
            path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Images"), false));
        }

        @Override
        public void clean() {
            // Passes the group's own element list, not a copy, so deleteFiles can drop deleted
            // entries from it.
            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists the single Profile Pictures folder non-recursively and shows it in the image fragment.
     */
    public static class ProfilePicturesGroup extends Group {

        ProfilePicturesGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerImagesGroupFragment(), arguments);
        }

        @Override
        public void scan() {
            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Profile Pictures"), false));
        }

        @Override
        public void clean() {
            deleteFiles(this, getElements());
        }
    }

    /**
     * Covers the Sent video folder, the main video folder and WFC/Temp, shown in the file list
     * fragment.
     */
    public static class VideosGroup extends Group {

        VideosGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), arguments);
        }

        @Override
        public void scan() {
            // Runs before any folder is read; the three searches below then append in the order
            // Sent, main folder, WFC/Temp.
            cleanElementsList();

            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Video/Sent"), false));
            path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Video"), false));
            path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/WFC/Temp"), false));
        }

        @Override
        public void clean() {
            deleteFiles(this, getElements());
        }
    }

    /**
     * Sent audio plus the main audio folder, shown in the file list fragment.
     */
    public static class AudiosGroup extends Group {

        AudiosGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), arguments);
        }

        @Override
        public void scan() {
            // Runs before either folder is read, so the two searches append after whatever
            // cleanElementsList leaves.
            cleanElementsList();

            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Audio/Sent"), false));
            path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Audio"), false));
        }

        @Override
        public void clean() {
            deleteFiles(this, getElements());
        }
    }

    /**
     * Voice notes group, shown in the file list fragment.
     */
    public static class VoiceNotesGroup extends Group {

        VoiceNotesGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), arguments);
        }

        @Override
        public void scan() {
            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            // The only search here with recursive set, so files in any subfolder of WhatsApp Voice
            // Notes are included too.
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/WhatsApp Voice Notes"), true));
        }

        @Override
        public void clean() {
            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists the Wallpaper folder non-recursively and shows it in the image fragment.
     */
    public static class WallpapersGroup extends Group {

        WallpapersGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerImagesGroupFragment(), arguments);
        }

        @Override
        public void scan() {
            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Media/Wallpaper"), false));
        }

        @Override
        public void clean() {
            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists the files directly inside WhatsApp/Databases and shows them in the file list fragment;
     * clean deletes them like any other group.
     */
    public static class BackupsGroup extends Group {

        BackupsGroup(FragmentWrapper parentFragment, int groupIcon, String groupTitle, IGroupElementListener onElementEventListener) {
            super(parentFragment, groupIcon, groupTitle, onElementEventListener);
        }

        @Override
        public void onElementClicked() {
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(ELEMENTS_KEY, getElements());
            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), arguments);
        }

        @Override
        public void scan() {
            String path = String.valueOf(android.os.Environment.getExternalStorageDirectory());
            addElements(searchFiles(getParentFragment().getContext(), new File(path + "/WhatsApp/Databases"), false));
        }

        @Override
        public void clean() {
            deleteFiles(this, getElements());
        }
    }
}
