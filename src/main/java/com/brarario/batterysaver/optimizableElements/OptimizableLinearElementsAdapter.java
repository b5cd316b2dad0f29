/*
 * Binds elements into full list rows with icon, title, description, readable size and checkbox,
 * and applies the adapter's flags to hide parts or allow resizing. Toggling a checkbox updates the
 * element, the shared checked count and the host; tapping a row reports a click to the host. With
 * FLAG_RESIZABLE a long press switches a row between its layout height and wrap_content.
 */
package com.brarario.batterysaver.optimizableElements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.utils.Utils;

import java.util.Collection;
import java.util.Collections;

public class OptimizableLinearElementsAdapter
  extends OptimizableElementAdapter<OptimizableLinearElementViewHolder> {
    // Adapter states
    public static final int FLAG_HIDE_DESCRIPTION = 0;
    /**
     * Flags are tested by value in the flags list, so each must stay distinct; the order they are
     * passed in does not matter.
     */
    public static final int FLAG_HIDE_SIZE = 1;
    public static final int FLAG_HIDE_CHECKBOX = 2;
    public static final int FLAG_RESIZABLE = 3;

    /**
     * Height from the inflated layout, recorded in onCreateViewHolder and used as one side of the
     * long-press toggle; shared by all rows.
     */
    private int defaultItemHeight;

    public OptimizableLinearElementsAdapter(IOptimizableElement parent) {
        super(parent, Collections.emptySet());
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, int flag) {
        super(parent, Collections.singleton(flag));
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @Override
    public OptimizableLinearElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OptimizableLinearElementViewHolder vh = new OptimizableLinearElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_linear_element_view, parent, false));
        // Set again for every holder created; all rows come from the same layout, so it holds the
        // same value.
        defaultItemHeight = vh.itemView.getLayoutParams().height;

        return vh;
    }

    @Override
    public void onBindViewHolder(final OptimizableLinearElementViewHolder holder, int i) {
        final OptimizableElement optimizableElement = elements.get(holder.getAdapterPosition());

        holder.iconView.setImageDrawable(optimizableElement.icon);
        holder.title.setText(optimizableElement.title);
        holder.description.setText(optimizableElement.description);

        holder.description.setVisibility(flags.contains(FLAG_HIDE_DESCRIPTION) ? View.GONE : View.VISIBLE);

        // The byte count is converted to readable text even when the label is hidden.
        holder.sizeLabel.setText(Utils.convertHumanReadableBytes(optimizableElement.size).toString());
        holder.sizeLabel.setVisibility(flags.contains(FLAG_HIDE_SIZE) ? View.GONE : View.VISIBLE);

        // The listener is cleared before setChecked, so binding a recycled row does not change the
        // count or notify the host.
        holder.checker.setOnCheckedChangeListener(null);
        holder.checker.setChecked(optimizableElement.isChecked);
        holder.checker.setVisibility(flags.contains(FLAG_HIDE_CHECKBOX) ? View.GONE : View.VISIBLE);
        holder.checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                optimizableElement.isChecked = isChecked;

                if (isChecked) checkedElementsCount.incrementAndGet();
                else checkedElementsCount.decrementAndGet();

                parent.onElementCheckedStateChanged(optimizableElement, isChecked);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onElementClicked(optimizableElement);
            }
        });

        // Only adapters given FLAG_RESIZABLE set a long-press handler here.
        if (flags.contains(FLAG_RESIZABLE)) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Toggles the item between its default height and wrap_content
                    View item = holder.itemView;
                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    // Example: with a layout height of 200 px a long press sets WRAP_CONTENT; the
                    // next press sees a height other than 200 and restores 200.
                    params.height = params.height == defaultItemHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : defaultItemHeight;

                    // The changed height takes effect only after a new layout pass.
                    item.requestLayout();

                    // Returning true consumes the long press, so releasing it does not also fire
                    // the click listener.
                    return true;
                }
            });
        }
    }
}
