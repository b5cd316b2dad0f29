/*
 * Caches the icon and title views of a compact row, and can set a background drawable on the row
 * when the holder is created.
 */
package com.brarario.batterysaver.optimizableElements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

class OptimizableLinearMiniElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;

    OptimizableLinearMiniElementViewHolder(View item) {
        this(item, 0);
    }

    OptimizableLinearMiniElementViewHolder(View item, @DrawableRes int backgroundId) {
        super(item);

        // 0 means no background resource, so the one-argument constructor keeps the layout's own
        // background.
        if(backgroundId != 0) item.setBackgroundResource(backgroundId);

        iconView = item.findViewById(R.id.elementIcon);
        title = item.findViewById(R.id.elementTitle);
    }
}
