/*
 * Binds each element's icon and title into a cell with a checkbox, using the base adapter's
 * element list and checked count. Toggling the box updates the element's flag, adjusts the shared
 * checked count and reports the change to the host.
 */
package com.brarario.batterysaver.optimizableElements;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brarario.batterysaver.R;

import java.util.Collection;
import java.util.Collections;

public class OptimizableCollectionElementAdapter
  extends OptimizableElementAdapter<OptimizableCollectionElementViewHolder> {
    public OptimizableCollectionElementAdapter(IOptimizableElement parent, int flag) {
        super(parent, Collections.singleton(flag));
    }

    public OptimizableCollectionElementAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @Override
    public OptimizableCollectionElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptimizableCollectionElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_collection_element_view, parent, false));
    }

    @Override
    public void onBindViewHolder(OptimizableCollectionElementViewHolder holder, int i) {
        final OptimizableElement optimizableElement = elements.get(holder.getAdapterPosition());

        holder.iconView.setImageDrawable(optimizableElement.icon);
        holder.title.setText(optimizableElement.title);

        // The old listener is removed first, so that setChecked on a recycled holder is not
        // counted or reported as a user toggle.
        holder.checker.setOnCheckedChangeListener(null);
        holder.checker.setChecked(optimizableElement.isChecked);
        holder.checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                optimizableElement.isChecked = isChecked;

                // Keeps checkedElementsCount equal to the number of checked elements, so
                // getCheckedItemsCount needs no scan of the list.
                if (isChecked) checkedElementsCount.incrementAndGet();
                else checkedElementsCount.decrementAndGet();

                parent.onElementCheckedStateChanged(optimizableElement, isChecked);
            }
        });
    }
}
