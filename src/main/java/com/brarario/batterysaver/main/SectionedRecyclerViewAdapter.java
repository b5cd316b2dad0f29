/*
 * Subclasses supply the sections and three kinds of holders. findPosition maps each flat position
 * to a section and an index within it, and that index chooses the view type and which abstract
 * create or bind method is called. getItemCount adds up the rows of each section. Each lookup
 * walks the sections from the start, so its cost grows with the number of sections.
 */
package com.brarario.batterysaver.main;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays each section out as a header row, the section's items and, where hasFooterInSection says
 * so, a footer row. Positions are worked out from the counts on every call, so a change to the
 * sections needs only a notify.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are also passed to the subclass create methods as viewType.
     */
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_SECTION_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section, int realPosition);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position, int absolutePosition);

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section adds its header even with no items, so an empty section takes one row, or
        // two with a footer.
        for (int section = 0; section < getSectionCount(); section++) {
            count += rowsInSection(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = findPosition(position);
        if (place[1] == -1) {
            return TYPE_SECTION_HEADER;
        }
        // Items use the indexes 0 to count - 1, so an index equal to the count can only be the
        // footer row.
        if (place[1] == getItemCountForSection(place[0])) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = findPosition(position);
        // Uses the view type stored in the holder; the casts hold because onCreateViewHolder built
        // the holder with the matching method.
        if (holder.getItemViewType() == TYPE_SECTION_HEADER) {
            // The header bind gets the flat position, while the footer bind gets only its section.
            onBindSectionHeaderViewHolder((H) holder, place[0], position);
        } else if (holder.getItemViewType() == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, place[0]);
        } else {
            onBindItemViewHolder((VH) holder, place[0], place[1], position);
        }
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_FOOTER;
    }

    private int rowsInSection(int section) {
        // Example: 3 items with a footer give 1 + 3 + 1 = 5 rows.
        return 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
    }

    /**
     * Returns the section and the index within it: -1 for the header, the item count for the
     * footer.
     */
    private int[] findPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = rowsInSection(section);
            if (position < start + rows) {
                // Example: sections of 2 and 3 items, no footers: rows 0–2 are section 0 and rows
                // 3–6 section 1; position 3 gives {1, -1}, the header, and position 4 gives {1,
                // 0}.
                return new int[]{section, position - start - 1};
            }
            start += rows;
        }
        // A position at or past getItemCount throws.
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
