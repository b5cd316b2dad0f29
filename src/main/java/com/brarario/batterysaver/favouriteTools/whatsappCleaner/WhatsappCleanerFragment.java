/*
 * Shows seven WhatsApp file groups in a list, scans them when the view is created, and deletes
 * them after the user confirms a warning dialog. Scanning and cleaning each run in a
 * FragmentExecutor that walks the groups in list order and stops between groups when interrupted.
 * The shared groupElementListener swaps the list for the loading view when cleaning starts and
 * swaps it back when cleaning ends. Once cleaning finishes, the summed group sizes are shown in a
 * completion modal.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.CompletionModalData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.utils.HumanReadableSize;
import com.brarario.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerFragment extends FragmentWrapper<GroupAdapter> {

    /**
     * Handed to every group. Both callbacks post to the UI thread, so the view and adapter changes
     * happen there whatever thread calls them.
     */
    private final IGroupElementListener groupElementListener = new IGroupElementListener() {
        @Override
        public void onCleaningStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    elementsView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onCleaningComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    elementsView.setVisibility(View.VISIBLE);
                    // Redraws every group row once the run is over.
                    elementsAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Order here is the display order and the order in which scan and clean visit the groups.
     */
    public List<Group> groups = new ArrayList<>();

    @Override
    public void onRuntimeModeSet(String runtimeMode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_fragment_view, container, false);
        view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Cleared first because onCreateView can run again on the same fragment instance, which
        // would otherwise add a second set of seven groups.
        groups.clear();
        groups.add(new Groups.ImagesGroup(this, R.drawable.photo_icon, getString(R.string.whatsAppCleanerImagesGroup), groupElementListener));
        groups.add(new Groups.ProfilePicturesGroup(this, R.drawable.profile_icon, getString(R.string.whatsAppCleanerProfilePicturesGroup), groupElementListener));
        groups.add(new Groups.VideosGroup(this, R.drawable.video_icon, getString(R.string.whatsAppCleanerVideosGroup), groupElementListener));
        groups.add(new Groups.AudiosGroup(this, R.drawable.audio_icon, getString(R.string.whatsAppCleanerAudioGroup), groupElementListener));
        groups.add(new Groups.VoiceNotesGroup(this, R.drawable.microphone_icon, getString(R.string.whatsAppCleanerVoiceNotesGroup), groupElementListener));
        groups.add(new Groups.WallpapersGroup(this, R.drawable.brush_icon, getString(R.string.whatsAppCleanerWallpapersGroup), groupElementListener));
        groups.add(new Groups.BackupsGroup(this, R.drawable.backup_icon, getString(R.string.whatsAppCleanerBackupsGroup), groupElementListener));

        elementsAdapter = new GroupAdapter(getContext());
        elementsAdapter.setItems(groups);

        elementsList = view.findViewById(R.id.groupsList);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // The RecyclerView also serves as the elementsView that the cleaning listener hides and
        // shows.
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the positive button calls clean; the negative button,
                // or cancelling, only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.whatsAppCleanerWarningTitle)
                        .setMessage(R.string.whatsAppCleanerWarningMessage)
                        .setCancelable(true)
                        .setPositiveButton(R.string.whatsAppCleanerWarningButtonOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clean();
                            }
                        })
                        .setNegativeButton(R.string.whatsAppCleanerWarningButtonNO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        // Called only after the adapter, list and views above are assigned.
        scan();
        onLoaded();

        return view;
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Every group is destroyed before the superclass handles the fragment's own teardown.
        for (Group group : groups) {
            group.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void scan() {
        // A fresh executor is built on each call and then started through startScanning.
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (Group group : groups) {
                    group.scan();
                    // Checked after each group's scan, so an interrupt takes effect before the
                    // next group and never cuts a group's scan short.
                    if (this.isInterrupted()) break;
                }
            }
        };
        startScanning();
    }

    @Override
    public void clean() {
        // The AtomicLong gives the anonymous executor a mutable total it can update and that
        // onPostExecute can read later.
        final AtomicLong sumSize = new AtomicLong(0);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (Group group : groups) {
                    // Each group's size is read before that group cleans. Groups of 3,145,728 and
                    // 5,242,880 bytes give 8,388,608. A group cleaned just before an interrupt is
                    // still counted.
                    sumSize.set(sumSize.get() + group.getSize());
                    group.clean();
                    if (this.isInterrupted()) break;
                }
            }

            @Override
            public void onPostExecute() {
                // Turns the byte total into a size and unit pair, which fill the completion modal.
                HumanReadableSize sumHumanReadable = Utils.convertHumanReadableBytes(sumSize.get());
                showCompletionModal(new CompletionModalData(getString(R.string.whatsAppCleanerCompleteTitle), sumHumanReadable.size, sumHumanReadable.measure));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };
        startCleaning();
    }
}
