/*
 * Used on a GridLayoutManager showing this adapter, so header and footer rows span every column
 * while items fill single cells; with 3 columns a header takes 3 spans.
 */
package com.brarario.batterysaver.main;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Headers and footers take the whole row; items take one column.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private SectionedRecyclerViewAdapter<?, ?, ?> adapter;
    private GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Each call walks the sections twice through the adapter, and the span count is read at
        // call time, so a changed column count takes effect at once.
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) {
            return layoutManager.getSpanCount();
        }
        return 1;
    }
}
