/*
 * Binds elements into compact rows showing only icon and title. No checkbox or click listener is
 * attached, so an element's checked state changes here only through the base adapter's methods.
 */
package com.brarario.batterysaver.optimizableElements;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brarario.batterysaver.R;

import java.util.Collection;
import java.util.Collections;

public class OptimizableLinearMiniElementsAdapter
  extends OptimizableElementAdapter<OptimizableLinearMiniElementViewHolder> {
    /**
     * The flag is kept in the base adapter's flags list.
     */
    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent, int flag) {
        super(parent, Collections.singleton(flag));
    }

    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @Override
    public OptimizableLinearMiniElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the one-argument holder constructor, so rows keep the background from the layout.
        return new OptimizableLinearMiniElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_linear_mini_element_view, parent, false));
    }

    @Override
    public void onBindViewHolder(OptimizableLinearMiniElementViewHolder holder, int i) {
        final OptimizableElement optimizableElement = elements.get(holder.getAdapterPosition());
        holder.iconView.setImageDrawable(optimizableElement.icon);
        holder.title.setText(optimizableElement.title);
    }
}
