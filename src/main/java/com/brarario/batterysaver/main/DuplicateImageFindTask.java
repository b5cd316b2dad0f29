/*
 * doInBackground collects image files under the given folder, reports their count and total size,
 * then groups them by length and, within each length, by MD5. Every hash group of two or more
 * files is reported as a section. Progress is published after each length group as a percentage of
 * files done, and onPostExecute reports the totals. onDuplicateFindStart, onDuplicateFindExecute
 * and onDuplicateSectionFind are called on the background thread, and the progress and finish
 * callbacks on the main thread.
 */
package com.brarario.batterysaver.main;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks a folder and its subfolders for image files and reports each group of identical files
 * (same size, then same MD5 of the bytes) as a SectionItem.
 */
public class DuplicateImageFindTask extends AsyncTask<String, Double, Void> {
    /**
     * Files are matched by the end of the lowercased name, so "IMG.JPG" counts, while a file with
     * none of these endings is skipped whatever its content.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private DuplicateFindCallback mCallback;
    /**
     * Written in the background and read in onPostExecute after the scan.
     */
    private int mFileCount;
    private long mFileSize;

    public DuplicateImageFindTask(Context context, DuplicateFindCallback callback) {
        mCallback = callback;
    }

    @Override
    public Void doInBackground(String... paths) {
        List<File> files = new ArrayList<>();
        // Only paths[0] is scanned; further arguments are ignored.
        findImages(new File(paths[0]), files);
        mFileCount = files.size();
        for (File file : files) {
            // An AsyncTask runs only once, so this sum always starts from zero.
            mFileSize += file.length();
        }
        // Both calls run on the background thread, so a receiver that changes views must post to
        // the main thread.
        mCallback.onDuplicateFindStart(paths[0], mFileCount);
        mCallback.onDuplicateFindExecute(paths[0], mFileSize);

        // Only files of the same size can be identical, so only those are hashed.
        Map<Long, List<File>> bySize = new LinkedHashMap<>();
        for (File file : files) {
            // Example: files of 100, 100 and 250 bytes give the groups 100 → [a, b] and 250 → [c],
            // and only a and b are hashed.
            List<File> sameSize = bySize.get(file.length());
            if (sameSize == null) {
                sameSize = new ArrayList<>();
                bySize.put(file.length(), sameSize);
            }
            sameSize.add(file);
        }

        int done = 0;
        for (List<File> sameSize : bySize.values()) {
            // Cancellation is checked once per length group, so a large group is hashed to its end
            // before the scan stops; after a cancel, AsyncTask calls onCancelled instead of
            // onPostExecute.
            if (isCancelled()) {
                break;
            }
            // A length held by one file cannot have a duplicate, so its file is not hashed but
            // still counts toward progress below.
            if (sameSize.size() > 1) {
                Map<String, List<ImageHolder>> byHash = new LinkedHashMap<>();
                for (File file : sameSize) {
                    String hash = md5(file);
                    // An unreadable file joins no hash group, so it can never be reported.
                    if (hash == null) {
                        continue;
                    }
                    List<ImageHolder> sameHash = byHash.get(hash);
                    if (sameHash == null) {
                        sameHash = new ArrayList<>();
                        byHash.put(hash, sameHash);
                    }
                    sameHash.add(new ImageHolder(file));
                }
                for (List<ImageHolder> images : byHash.values()) {
                    // Example: four files of equal length, three with the same hash, give one
                    // section of three files; the fourth is dropped.
                    if (images.size() > 1) {
                        mCallback.onDuplicateSectionFind(new SectionItem(images));
                    }
                }
            }
            done += sameSize.size();
            // Example: with 40 files, groups of 1 and then 3 files publish 2.5 and 10.0, and the
            // last group brings the value to 100. With no files there are no groups, so this
            // division never runs with mFileCount at zero.
            publishProgress(done * 100.0 / mFileCount);
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Double... values) {
        mCallback.onDuplicateFindProgressUpdate(values[0]);
    }

    @Override
    public void onPostExecute(Void result) {
        mCallback.onDuplicateFindFinished(mFileCount, mFileSize);
    }

    private static void findImages(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Sorting by path makes the walk, and so the order of groups and of images within them,
        // the same on every run.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                findImages(child, files);
            } else {
                String name = child.getName().toLowerCase();
                for (String extension : IMAGE_EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Null when the file cannot be read, so it joins no group.
     */
    private static String md5(File file) {
        // The file is read in 8 KB chunks, so a large image is never loaded whole.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // toString(16) drops leading zeros, so a hash can be shorter than 32 characters; all
            // hashes are formed the same way, so equal content still gives equal strings.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls come in this order: Start, Execute, then any mix of SectionFind and ProgressUpdate,
     * then Finished unless the task was cancelled.
     */
    public interface DuplicateFindCallback {
        void onDuplicateFindStart(String path, int totalFiles);

        void onDuplicateFindExecute(String path, long totalFileSize);

        void onDuplicateFindProgressUpdate(double percentage);

        void onDuplicateSectionFind(SectionItem section);

        void onDuplicateFindFinished(int fileCount, long fileSize);
    }

    /**
     * One image of a group. The adapter sets isBestPicture (the kept one) and, in manual mode,
     * isSelected.
     */
    public static class ImageHolder implements Comparable<ImageHolder> {
        public boolean isBestPicture;
        public boolean isSelected;
        private String imagePath;
        private long imageSize;
        private long lastModified;

        /**
         * Path, size and time are read once here, so later changes to the file are not seen.
         */
        ImageHolder(File file) {
            imagePath = file.getAbsolutePath();
            imageSize = file.length();
            lastModified = file.lastModified();
        }

        public String getImagePath() {
            return imagePath;
        }

        public long getImageSize() {
            return imageSize;
        }

        /**
         * Smallest first, and on equal sizes the newest first, so the oldest copy of the largest
         * size comes last, which is the one findBestPictures keeps.
         */
        @Override
        public int compareTo(ImageHolder other) {
            if (imageSize != other.imageSize) {
                return Long.compare(imageSize, other.imageSize);
            }
            // Example: equal sizes, a modified at 5 and b at 9: Long.compare(9, 5) is positive, so
            // a sorts after b.
            if (lastModified != other.lastModified) {
                return Long.compare(other.lastModified, lastModified);
            }
            // Reverse path order breaks full ties, so sorting always gives the same order.
            return other.imagePath.compareTo(imagePath);
        }
    }

    /**
     * A group of identical images.
     */
    public static class SectionItem {
        private String header;
        private List<ImageHolder> images;

        /**
         * The list must not be empty, because the header reads its first image; the task builds
         * sections only from groups of two or more, all of one length.
         */
        SectionItem(List<ImageHolder> images) {
            this.images = images;
            // For example "1.50MB x 2".
            header = StringUtils.convertFileSize(images.get(0).getImageSize()) + " x " + images.size();
        }

        public String getHeader() {
            return header;
        }

        public List<ImageHolder> getImages() {
            return images;
        }
    }
}
