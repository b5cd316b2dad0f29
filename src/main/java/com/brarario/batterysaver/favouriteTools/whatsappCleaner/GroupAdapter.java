/*
 * Shows each Group as a card with logo, title, file count and total size, and routes taps on the
 * card and its clean button back to the group. Binding registers a size listener on the group,
 * replacing any earlier one because a group keeps a single listener. Later size events then
 * refresh the card's texts and request a rebind of that row.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class GroupAdapter extends RecyclerView.Adapter<GroupAdapterViewHolder> {

    @NonNull
    private final List<Group> groupsList;
    @NonNull
    private final Context context;

    GroupAdapter(@NonNull  Context context) {
        this.groupsList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends to the groups already held instead of replacing them, then redraws every row.
     */
    public void setItems(@NonNull  Collection<Group> groups) {
        groupsList.addAll(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupAdapterViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        return new GroupAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_group_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull  final GroupAdapterViewHolder groupAdapterViewHolder, @SuppressLint("RecyclerView") int position) {
        // The holder's current adapter position picks the group; the position argument is kept for
        // the listener's check below.
        int itemPosition = groupAdapterViewHolder.getAdapterPosition();
        final Group group = groupsList.get(itemPosition);
        group.setOnSizeChanged(new IGroupSizeListener() {
            @Override
            public final void onSizeEvent(long previousSize, long newSize) {
                // This runs on the UI thread because Group posts its size events there. A holder
                // recycled for another group keeps that group's texts.
                if (groupAdapterViewHolder.getAdapterPosition() == position) {
                    groupAdapterViewHolder.elementsCountTitle.setText(context.getString(R.string.whatsAppCleanerFilesTitle, group.getElementsCount()));
                    groupAdapterViewHolder.elementsSizeTitle.setText(context.getString(R.string.whatsAppCleanerFilesSizeTitle, Utils.convertHumanReadableBytes(group.getSize()).toString()));
                }
                // Runs for every event, even when the texts were skipped, so the row is rebound
                // with the new count and size.
                notifyItemChanged(position);
            }
        });

        groupAdapterViewHolder.groupLogo.setImageResource(group.getLogoID());
        groupAdapterViewHolder.groupTitle.setText(group.getTitle());
        groupAdapterViewHolder.elementsCountTitle.setText(context.getString(R.string.whatsAppCleanerFilesTitle, group.getElementsCount()));
        groupAdapterViewHolder.elementsSizeTitle.setText(context.getString(R.string.whatsAppCleanerFilesSizeTitle, Utils.convertHumanReadableBytes(group.getSize()).toString()));
        groupAdapterViewHolder.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // onCleaningStart comes first so the group's clean flag is set before clean can
                // report completion.
                group.onCleaningStart();
                group.clean();
            }
        });
        groupAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                group.onElementClicked();
            }
        });
    }

    @Override
    public int getItemCount() { return groupsList.size(); }
}
