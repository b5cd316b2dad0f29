/*
 * Holds the views of one junk_view row, looked up once per holder so that binding does not search
 * the layout again. junkView is the row root, which the visibility listener shows or hides as a
 * whole. elementsListView hosts the category's element adapter, and elementsListPlaceholder swaps
 * visibility with it when the row is expanded or collapsed.
 */
package com.brarario.batterysaver.junkCleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

class JunkAdapterViewHolder extends RecyclerView.ViewHolder {
    final View junkView;
    final ImageView iconView;
    final TextView titleView;
    final TextView sizeLabelView;
    final ImageButton expanderView;
    final CheckBox checkBoxView;
    final RecyclerView elementsListView;
    final View elementsListPlaceholder;

    JunkAdapterViewHolder(View itemView) {
        super(itemView);

        this.junkView = itemView;
        this.iconView = itemView.findViewById(R.id.junkIcon);
        this.titleView = itemView.findViewById(R.id.junkTitle);
        this.expanderView = itemView.findViewById(R.id.junkExpander);
        this.sizeLabelView = itemView.findViewById(R.id.junkSizeLabel);
        this.checkBoxView = itemView.findViewById(R.id.junkCheckbox);
        this.elementsListView = itemView.findViewById(R.id.junkElementsList);
        this.elementsListPlaceholder = itemView.findViewById(R.id.junkElementsListPlaceholder);
    }
}
