/*
 * Caches the icon, title and checkbox views of one collection cell, looked up once by id when the
 * holder is created, so binding does not search the view tree again.
 */
package com.brarario.batterysaver.optimizableElements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

public class OptimizableCollectionElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;
    final CheckBox checker;

    OptimizableCollectionElementViewHolder(View item) {
        super(item);

        iconView = item.findViewById(R.id.elementIcon);
        title = item.findViewById(R.id.elementTitle);
        checker = item.findViewById(R.id.elementCheckbox);
    }
}
