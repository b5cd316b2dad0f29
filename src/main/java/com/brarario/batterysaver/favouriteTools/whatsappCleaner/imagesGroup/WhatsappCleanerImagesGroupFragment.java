/*
 * Lists image files passed in the fragment arguments, groups them by the calendar day each was
 * last modified, and deletes the ones selected. onCreateView wires the views and the adapter, then
 * calls scan. Its executor reads the argument list, builds one group per day and hands the groups
 * to the adapter. Every check change goes through elementCheckedStateListener, which keeps
 * selectedCounter and selectedSize as running totals and refreshes the counter, size and button
 * labels. clean deletes the adapter's selected elements and reports the bytes freed in a
 * completion modal.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner.imagesGroup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.favouriteTools.whatsappCleaner.Groups;
import com.brarario.batterysaver.fragmentWrapper.BackAction;
import com.brarario.batterysaver.fragmentWrapper.CompletionModalData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerImagesGroupFragment extends FragmentWrapper<ImagesAdapter> {
    /**
     * Single listener shared by every element created in scan; it is the only place the selection
     * totals change.
     */
    public ImagesElement.CheckedStateListener elementCheckedStateListener = new ImagesElement.CheckedStateListener() {
        @Override
        public void onChanged(final ImagesElement element, final boolean isChecked) {
            // Checking a 2048-byte image adds 1 to the count and 2048 to the size, and unchecking
            // it subtracts both, so the totals match the checked set only if each change arrives
            // here exactly once.
            selectedCounter.set(selectedCounter.get() + (isChecked ? 1 : -1));
            selectedSize.set(selectedSize.get() + (isChecked ? element.size : -element.size));

            // The labels are updated through runOnUiThread because onChanged is also called from
            // inside scan's executor, not only from clicks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectedCounterView.setText(String.format(Locale.US, "%d", selectedCounter.get()));
                    selectedSizeView.setText(Utils.convertHumanReadableBytes(selectedSize.get()).toString());
                    cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, selectedCounter.get()));
                }
            });
        }
    };
    private AtomicInteger selectedCounter = new AtomicInteger(0);
    private AtomicLong selectedSize = new AtomicLong(0);
    private TextView selectedCounterView;
    private TextView selectedSizeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.whatsapp_cleaner_images_group_fragment_view, container, false);
        setBackAction(BackAction.POP_BACK);

        root.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBack();
            }
        });

        selectedCounterView = root.findViewById(R.id.selectedElementsCounter);
        selectedCounterView.setText(String.format(Locale.US, "%d", 0));

        selectedSizeView = root.findViewById(R.id.selectedSize);
        selectedSizeView.setText(Utils.convertHumanReadableBytes(0).toString());

        elementsAdapter = new ImagesAdapter(getActivity());
        elementsList = root.findViewById(R.id.elementsCollection);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        elementsList.setAdapter(elementsAdapter);

        elementsView = root.findViewById(R.id.elementsView);
        elementsEmptyView = root.findViewById(R.id.elementsEmptyView);
        loadingView = root.findViewById(R.id.loadingView);

        SwitchCompat switcher = root.findViewById(R.id.checkingSwitcher);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                elementsAdapter.changeSelectionForItems(isChecked);

                // The caption view is looked up from the captured root on every toggle: when the
                // switch is on it offers to uncheck, when off to check.
                TextView descriptionView = root.findViewById(R.id.checkingSwitcherDescription);
                descriptionView.setText(getString(isChecked ? R.string.whatsAppCleanerUncheckTitle : R.string.whatsAppCleanerCheckTitle));
            }
        });

        cleanButton = root.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        cleanButton.setText(getString(R.string.whatsAppCleanerImagesGroupButtonText, 0));

        // scan runs only after the adapter and all labels exist, because its executor adds groups
        // to elementsAdapter and its listener calls write to the labels.
        scan();
        onLoaded();

        return root;
    }

    @Override
    public void onRuntimeModeSet(String mode) {

    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                Bundle bundle = getArguments();

                // Arguments are required, so the executor throws without them. A bundle that lacks
                // the ELEMENTS_KEY list just leaves the adapter empty.
                if (bundle == null) {
                    throw new RuntimeException("Elements bundle is not set");
                }

                // Images grouped by the day they were last modified
                Map<Date, ImagesAdapter.ImagesGroup> imagesByDay = new HashMap<>();
                ArrayList<OptimizableElement> elements = bundle.getParcelableArrayList(Groups.ELEMENTS_KEY);

                if (elements != null) {
                    for (OptimizableElement element : elements) {
                        // The element's packageName field is used as the file path here.
                        File file = new File(element.packageName);
                        // Truncates the modification time to local midnight to make a day key:
                        // files changed at 09:10 and 22:45 of the same day both map to that day's
                        // 00:00:00.000. A missing file reports lastModified 0 and length 0, so it
                        // lands in the epoch day's group with size 0.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(file.lastModified());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // The element keeps the raw modification time and the byte length, not the
                        // truncated day.
                        ImagesElement imagesElement = new ImagesElement(file.getAbsolutePath(), file.length(), file.lastModified(), true);
                        imagesElement.setOnCheckedChangeListener(elementCheckedStateListener);

                        // Each getTime call builds a new Date, but Date equality and hashing go by
                        // milliseconds, so two equal midnights find the same group.
                        if (imagesByDay.containsKey(calendar.getTime())) {
                            imagesByDay.get(calendar.getTime()).elements.add(imagesElement);
                        } else {
                            ArrayList<ImagesElement> list = new ArrayList<>();
                            list.add(imagesElement);
                            imagesByDay.put(calendar.getTime(), new ImagesAdapter.ImagesGroup(calendar.getTime(), list));
                        }

                        // Feeds an element that is already checked into the totals by hand, as a
                        // change event would. With the true passed above, each scanned file starts
                        // out counted.
                        if (imagesElement.isChecked()) {
                            elementCheckedStateListener.onChanged(imagesElement, true);
                        }

                        // Interruption is polled only after an element is fully added, so no
                        // half-built group is left. The groups built so far are still handed to
                        // the adapter below.
                        if (isInterrupted()) {
                            break;
                        }
                    }

                    // HashMap values come in no set order, so the groups are not sorted by day
                    // here.
                    elementsAdapter.addAll(imagesByDay.values());
                }
            }
        };

        startScanning();
    }

    @Override
    public void clean() {
        // Sums only the bytes of files actually deleted. It is held in a final holder so the
        // anonymous executor can add to it and onPostExecute can read it back.
        final AtomicLong freedSize = new AtomicLong(0);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (ImagesElement element : elementsAdapter.getSelectedElements()) {
                    File file = new File(element.path);

                    // A failed delete keeps the row and adds nothing. A successful one counts the
                    // element's recorded size and removes the element from the adapter.
                    if (file.delete()) {
                        freedSize.set(freedSize.get() + element.size);
                        // The adapter's lists back the views, so they change on the UI thread.
                        runOnUiThread(() -> elementsAdapter.remove(element));
                    }

                    // Stopping early leaves the files already deleted gone and counted in
                    // freedSize.
                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Converts the freed byte total into a number and a unit for the modal; with
                // nothing deleted the total is 0. The title reuses the large-files completion
                // string.
                HumanReadableSize readableSize = Utils.convertHumanReadableBytes(freedSize.get());

                showCompletionModal(new CompletionModalData(getString(R.string.largeFilesCompleteTitle), readableSize.size, readableSize.measure));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }

}
