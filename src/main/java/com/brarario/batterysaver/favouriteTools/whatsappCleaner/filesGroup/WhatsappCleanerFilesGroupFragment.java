/*
 * Shows a list of files passed in through the fragment's arguments, opens a tapped file in another
 * app, and deletes the files the user selected. onCreateView assigns the FragmentWrapper fields
 * (adapter, list, empty view, loading view, clean button), then calls scan, which sets up a
 * FragmentExecutor that reads the elements from the bundle under Groups.ELEMENTS_KEY and adds them
 * to the adapter. The adapter is built with this fragment as its IOptimizableElement, and
 * onElementAdded and onElementRemoved set the count label from the adapter's item count. clean
 * runs a second executor that deletes each selected element's file and adds up the sizes of the
 * files actually deleted. It then shows that total in a completion modal. Each element's
 * packageName field is used as a file path.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner.filesGroup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AD.AppController;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.favouriteTools.whatsappCleaner.Groups;
import com.brarario.batterysaver.fragmentWrapper.BackAction;
import com.brarario.batterysaver.fragmentWrapper.CompletionModalData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableLinearElementsAdapter;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerFilesGroupFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement
{
    /**
     * Count of listed files; it starts at "0" and is reset from the adapter's item count on every
     * add or remove callback.
     */
    private TextView foundedFilesLabel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_files_group_fragment_view, container, false);

        this.setBackAction(BackAction.POP_BACK);

        view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                popBack();
            }
        });

        foundedFilesLabel = view.findViewById(R.id.filesTitleLabel);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // Passing this fragment in as the IOptimizableElement routes the adapter's element
        // callbacks to the overrides below.
        this.elementsAdapter = new OptimizableLinearElementsAdapter(this);
        this.elementsList = view.findViewById(R.id.elementsList);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // These wrapper fields are assigned before scan() and onLoaded() run at the end of this
        // method, so they are set by the time scanning starts.
        this.elementsView = elementsList;
        this.elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        this.loadingView = view.findViewById(R.id.loadingView);
        this.cleanButton = view.findViewById(R.id.deleteButton);

        cleanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                clean();
            }
        });

        // scan() only builds the executor and calls startScanning; onLoaded() comes after it.
        this.scan();

        this.onLoaded();

        return view;
    }

    @Override
    public void onElementClicked(OptimizableElement element)
    {
        // packageName holds an absolute file path for these elements; clean() reads the same field
        // to find the file to delete.
        File file = new File(element.packageName);

        String mimeType = Utils.getFileMimeType(file);

        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);

        // Without this flag the receiving app could not read the content URI built below.
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority is "<app package>.fileProvider" and has to match a FileProvider declared
        // for the app. getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri fileUri = FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", AppController.packageName), file);

        openFileIntent.setDataAndType(fileUri, mimeType);

        try
        {
            startActivity(openFileIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // If no installed app handles the MIME type, the error is logged and nothing else
            // happens.
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    @Override
    public String getBoostTitle(Context context)
    {
        // This screen has no boost title, so it returns null.
        return null;
    }

    /**
     * Runtime mode and single check changes need no handling here, because clean() asks the
     * adapter for the selected elements when it runs.
     */
    @Override
    public void onRuntimeModeSet(String runtimeMode)
    {

    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked)
    {

    }

    @Override
    public void onElementAdded(OptimizableElement element)
    {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element)
    {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void scan()
    {
        this.scanningExecutor = new FragmentExecutor()
        {
            @Override
            public void onExecute()
            {
                // The bundle is required: without arguments, onExecute throws instead of showing
                // an empty list.
                Bundle bundle = getArguments();

                if (bundle == null)
                {
                    throw new RuntimeException("Elements bundle is not set");
                }

                // Raw list of parcelables expected to be OptimizableElement instances. A missing
                // key gives null, and the list stays empty.
                ArrayList elements = bundle.getParcelableArrayList(Groups.ELEMENTS_KEY);

                if (elements != null)
                {
                    elementsAdapter.addAll(elements);
                }
            }
        };

        this.startScanning();
    }

    @Override
    public void clean()
    {
        // A holder object is needed because the anonymous executor cannot reassign a captured
        // local. The total is written in onExecute and read in onPostExecute.
        final AtomicLong freedSize = new AtomicLong(0);

        this.cleaningExecutor = new FragmentExecutor()
        {
            @Override
            public void onExecute()
            {
                Iterator<OptimizableElement> selectedElementsIterator = elementsAdapter.getSelectedElements().iterator();

                // Interruption is checked before each element and again after each removal, so
                // cancelling stops between files and leaves the rest selected.
                while (selectedElementsIterator.hasNext() && !this.isInterrupted())
                {
                    OptimizableElement element = selectedElementsIterator.next();

                    File file = new File(element.packageName);

                    // Size counts only when delete() succeeds, but the element is removed from the
                    // list either way. Example: selected files of 10, 20 and 30 bytes where the
                    // 20-byte one fails to delete give freedSize 40, and all three leave the list.
                    if (file.delete())
                    {
                        freedSize.set(freedSize.get() + element.size);
                    }

                    elementsAdapter.removeItem(element);

                    if (this.isInterrupted())
                    {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute()
            {
                // Splits the byte total into a number and a unit for the modal.
                HumanReadableSize humanReadableSize = Utils.convertHumanReadableBytes(freedSize.get());

                showCompletionModal(new CompletionModalData(getString(R.string.largeFilesCompleteTitle), humanReadableSize.size, humanReadableSize.measure));
            }

            @Override
            public void onExecutionFinished()
            {
                // Restores the normal layout once the run ends.
                setWorkingLayout();
            }
        };

        this.startCleaning();
    }
}
