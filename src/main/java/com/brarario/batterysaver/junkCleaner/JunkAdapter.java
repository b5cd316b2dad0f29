/*
 * RecyclerView adapter with one row per junk category. Each bind fills the row from its Junk and
 * registers label-size and visibility listeners on it, so later size events and hide calls update
 * that row directly. Each row nests the category's own element adapter. clear destroys every junk
 * it holds before emptying the list.
 */
package com.brarario.batterysaver.junkCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class JunkAdapter extends RecyclerView.Adapter<JunkAdapterViewHolder> {
    private final Context context;
    private final List<Junk> junksList = new ArrayList<>();

    JunkAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so a caller clears first to avoid duplicate rows.
     */
    public void setItems(Collection<Junk> collection) {
        junksList.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public JunkAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new JunkAdapterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.junk_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(JunkAdapterViewHolder junkAdapterViewHolder, int i) {
        Junk junk = junksList.get(junkAdapterViewHolder.getAdapterPosition());

        // Rebinding replaces this junk's label and visibility listeners, so events reach the
        // holder that currently shows it.
        junk.setLabelSizeListener((prevSize, newSize) -> junkAdapterViewHolder.sizeLabelView.setText(Utils.convertHumanReadableBytes(newSize).toString()));

        junk.setOnVisibilityChanged((isVisible) -> junkAdapterViewHolder.junkView.setVisibility(isVisible ? View.VISIBLE : View.GONE));

        junkAdapterViewHolder.iconView.setImageResource(junk.getIcon());

        junkAdapterViewHolder.titleView.setText(junk.getTitle());

        junkAdapterViewHolder.expanderView.setVisibility(junk.isExpandable() ? View.VISIBLE : View.GONE);

        junkAdapterViewHolder.expanderView.setImageResource(junk.isExpanded() ? R.drawable.collapse_icon : R.drawable.expand_icon);

        // The handler reads the expanded flag before toggling it. When collapsed, it hides the
        // placeholder, shows the element list, sets the collapse icon and then sets the flag to
        // true. When expanded, it does the reverse.
        junkAdapterViewHolder.expanderView.setOnClickListener(v -> {
            junkAdapterViewHolder.elementsListPlaceholder.setVisibility(junk.isExpanded() ? View.VISIBLE : View.GONE);
            junkAdapterViewHolder.elementsListView.setVisibility(!junk.isExpanded() ? View.VISIBLE : View.GONE);
            junkAdapterViewHolder.expanderView.setImageResource(junk.isExpanded() ? R.drawable.expand_icon : R.drawable.collapse_icon);

            junk.setExpanded(!junk.isExpanded());
        });

        // The label is set from the current size here, because the label listener fires only on
        // later changes.
        junkAdapterViewHolder.sizeLabelView.setText(Utils.convertHumanReadableBytes(junk.getSize()).toString());

        // The old listener is removed first, so setChecked on a recycled holder does not reach the
        // junk that holder showed before.
        junkAdapterViewHolder.checkBoxView.setOnCheckedChangeListener(null);
        junkAdapterViewHolder.checkBoxView.setChecked(junk.isChecked());
        junkAdapterViewHolder.checkBoxView.setOnCheckedChangeListener((buttonView, isChecked) -> junk.setChecked(isChecked));

        junkAdapterViewHolder.elementsListView.setLayoutManager(new LinearLayoutManager(context));
        junkAdapterViewHolder.elementsListView.setAdapter(junk.getElementsAdapter());
    }

    @Override
    public int getItemCount() {
        return junksList.size();
    }

    /**
     * destroy drops each junk's listeners and clears its elements, so those junks need their
     * listeners set again before reuse.
     */
    public void clear() {
        for (Junk junk : junksList) {
            junk.destroy();
        }

        junksList.clear();
        notifyDataSetChanged();
    }
}
