/*
 * Finds files larger than 10 MiB under external storage, lists them for selection, opens a tapped
 * file in another app and deletes the checked ones. onCreateView fills view fields inherited from
 * FragmentWrapper and starts scan, whose executor adds elements to the adapter. clean runs a
 * second executor that deletes the selected files, removes them from the adapter and reports the
 * freed total. The same recursive search also backs a static notification check that needs no
 * fragment instance.
 */
package com.brarario.batterysaver.favouriteTools.largeFiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.AppController;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.CompletionModalData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.main.reminder.INotificationData;
import com.brarario.batterysaver.main.reminder.NotificationData;
import com.brarario.batterysaver.main.reminder.NotificationType;
import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableLinearElementsAdapter;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class LargeFilesFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

    /**
     * Threshold in bytes, 10 × 1024 × 1024 = 10,485,760; the search keeps only files strictly
     * larger, so a file of exactly this size is left out.
     */
    private static final int MINIMUM_LARGE_FILE_SIZE = 10 * 1024 * 1024; // 10mb

    private TextView foundedFilesLabel;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);
        AllAdsKeyPlace.LoadInterstitialAds(getActivity());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getActivity());
        CommonAds.NativeBannerAds(getActivity(),rootView.findViewById(R.id.adsContainer),rootView.findViewById(R.id.bannerLayout));
        CommonAds.BannerAds(getActivity(),rootView.findViewById(R.id.bannerContainer));


        rootView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBack();
            }
        });
        foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        // The label starts at zero and then tracks the adapter's item count through onElementAdded
        // and onElementRemoved.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));
        // These fields are inherited from FragmentWrapper and must be set before scan starts its
        // executor, which adds to elementsAdapter.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = rootView.findViewById(R.id.elementsList);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecorator);
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });

        scan();
        onLoaded();
        return rootView;
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
          // packageName holds the file's absolute path here, because scan stores getAbsolutePath()
          // in that slot.
          File file = new File(element.packageName);
          String fileMimeType = Utils.getFileMimeType(file);
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read-grant flag lets the receiving app open the content URI, whose authority is the
        // app package name plus ".fileProvider".
        openFileIntent.setDataAndType(FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", AppController.packageName), file), fileMimeType);
        try {
            startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the file's MIME type; it is logged and the tap
            // has no other effect.
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onRuntimeModeSet(String runtimeMode) {

    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {

    }

    public static INotificationData getStaticNotificationDataInterface() {
        // Builds the data from a Context on demand, so the check runs without a fragment; check
        // returns null when there is nothing to report.
        return context -> new NotificationData(NotificationType.LARGE_FILES,
                context.getResources().getDrawable(R.drawable.large_file_tool_icon),
                context.getString(R.string.largeFilesNotificationTitle), "",
                context.getString(R.string.largeFilesNotificationButton)) {
            @Override
            public String check() {
                int numberOfLargeFiles = 0;
                long totalLargeFilesSize = 0;
                // Walks all of external storage synchronously each time check runs.
                List<File> largeFiles = searchLargeFilesInDirectory(Environment.getExternalStorageDirectory());
                for (File largeFile : largeFiles) {
                    ++numberOfLargeFiles;
                    totalLargeFilesSize += largeFile.length();
                }

                // Every listed file exceeds 10 MiB, so a zero total means nothing was found.
                // Example: files of 12 MiB and 20 MiB give a count of 2 and a 32 MiB total.
                if (totalLargeFilesSize == 0) {
                    return null;
                }

                else {
                    return context.getString(R.string.largeFilesNotificationTicker, numberOfLargeFiles, Utils.convertHumanReadableBytes(totalLargeFilesSize));
                }
            }
        };
    }

    @Override
    public INotificationData getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                List<File> largeFiles = searchLargeFilesInDirectory(Environment.getExternalStorageDirectory());
                for (File largeFile : largeFiles) {
                    // A file that reads as zero bytes, such as one deleted after the walk, is
                    // skipped; each element starts unchecked, is dated day.month.year and keeps
                    // its absolute path.
                    if (largeFile.length() > 0)
                        elementsAdapter.addItem(new OptimizableElement(Utils.getFileIcon(getContext(), largeFile), largeFile.getName(), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(largeFile.lastModified()), largeFile.getAbsolutePath(), largeFile.length(), false));

                    // Interruption is checked after each file, so a cancel takes effect once the
                    // current file is handled.
                    if (isInterrupted())
                        break;
                }
            }

            @Override
            public void onPostExecute() {
                // The comparator returns 0 for every pair and Collections.sort is stable, so
                // elements keep the order the walk produced.
                Collections.sort(elementsAdapter.getElements(), (o1, o2) -> 0);
                elementsAdapter.notifyDataSetChanged();
            }
        };

        startScanning();
    }

    @Override
    public void clean() {
        // An AtomicLong serves as a mutable total the anonymous executor can capture, since a
        // captured local must be effectively final.
        AtomicLong totalFreedSpaceSize = new AtomicLong(0);
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Only checked elements are processed; an interrupt stops the loop and leaves the
                // remaining ones in place.
                List<OptimizableElement> selectedElements = elementsAdapter.getSelectedElements();
                Iterator<OptimizableElement> selectedElementsIterator = selectedElements.iterator();
                while (selectedElementsIterator.hasNext() && !isInterrupted()) {
                    OptimizableElement selectedElement = selectedElementsIterator.next();
                    // Size is counted only when delete() succeeds, but the element leaves the
                    // adapter either way. Example: deleting files of 15 MiB and 12 MiB reports 27
                    // MiB freed.
                    if (new File(selectedElement.packageName).delete())
                        totalFreedSpaceSize.set(totalFreedSpaceSize.get() + selectedElement.size);

                    elementsAdapter.removeItem(selectedElement);
                }
            }

            @Override
            public void onPostExecute() {
                HumanReadableSize freedSpace = Utils.convertHumanReadableBytes(totalFreedSpaceSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.largeFilesCompleteTitle), freedSpace.size, freedSpace.measure));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    /**
     * Depth-first recursion returning every file over the threshold below directory, in listFiles
     * order, which is unsorted.
     */
    public static List<File> searchLargeFilesInDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, for instance when
        // storage access is denied, so that case yields an empty list.
        if (files == null)
            return Collections.emptyList();
        List<File> largeFiles = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory())
                largeFiles.addAll(searchLargeFilesInDirectory(file));
            else if (file.length() > MINIMUM_LARGE_FILE_SIZE)
                largeFiles.add(file);
        }

        return largeFiles;
    }
}
