/*
 * Caches the icon, title, description, size label and checkbox views of one list row, found once
 * by id, so the linear adapter can bind and hide them directly.
 */
package com.brarario.batterysaver.optimizableElements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

class OptimizableLinearElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;
    /**
     * The description, size label and checkbox can each be hidden by adapter flags.
     */
    final TextView description;
    final TextView sizeLabel;
    final CheckBox checker;

    OptimizableLinearElementViewHolder(View item) {
        super(item);

        iconView = item.findViewById(R.id.elementIcon);
        title = item.findViewById(R.id.elementTitle);
        description = item.findViewById(R.id.elementDescription);
        sizeLabel = item.findViewById(R.id.elementSizeLabel);
        checker = item.findViewById(R.id.elementCheckbox);
    }
}
