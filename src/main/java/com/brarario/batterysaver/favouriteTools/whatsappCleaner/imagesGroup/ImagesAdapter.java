/*
 * Outer RecyclerView adapter of a two-level image list. Each row is an ImagesGroup with a date
 * label and a horizontal RecyclerView driven by its own ImagesElementsAdapter. The group's
 * elements list is the master copy, and the inner adapter receives a copy of it on every bind. The
 * group keeps references to that adapter and to the bound view holder, so removals and bulk
 * selection changes can reach the inner list that is on screen. Check state lives on the
 * ImagesElement objects, so getSelectedElements sees every group whether or not it is displayed.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner.imagesGroup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder>
{
    /**
     * Token the inner adapter's payload bind looks for; when it is present, that bind sets the
     * checkbox from the element's state.
     */
    static final String SELECTION_CHANGED_PAYLOAD = "selectionChanged";

    /**
     * One entry per date row, in the order addAll received them.
     */
    private final List<ImagesGroup> elementsGroup;
    private final Activity context;

    ImagesAdapter(Activity context)
    {
        elementsGroup = new ArrayList<>();

        this.context = context;
    }

    /**
     * The list change and its notification are posted together to the UI thread, so this may be
     * called from a background thread.
     */
    public void addAll(final Collection<ImagesGroup> elements)
    {
        this.context.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                elementsGroup.addAll(elements);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the check flags straight off the elements, so the result follows group order, then
     * element order. It is empty when nothing is checked.
     */
    public List<ImagesElement> getSelectedElements()
    {
        List<ImagesElement> result = new ArrayList<>();

        for (ImagesGroup group : this.elementsGroup)
        {
            for (ImagesElement element : group.elements)
            {
                if (element.isChecked())
                {
                    result.add(element);
                }
            }
        }

        return result;
    }

    /**
     * Looks for the element with indexOf, which compares by identity because ImagesElement does
     * not override equals, and acts only on the first group that contains it. The same index is
     * removed from the group's list and from the inner adapter's copy, so the two lists have to be
     * in the same order, as they are right after setElements copies one into the other. If no
     * group holds the element, nothing changes.
     */
    public void remove(final ImagesElement element)
    {
        for (int i = 0; i < this.elementsGroup.size(); i++)
        {
            int elementIndex = this.elementsGroup.get(i).elements.indexOf(element);

            if (elementIndex != -1)
            {
                // Unchecked before removal so its listener sees the change while the element is
                // still known; the user's own choice flag is left as it is.
                element.changeCheckingState(false);

                ImagesGroup group = this.elementsGroup.get(i);

                if (group != null)
                {
                    group.elements.remove(elementIndex);

                    if (group.adapter != null)
                    {
                        // The inner adapter holds its own copy of the list, so it loses the
                        // element too.
                        group.adapter.getElements().remove(elementIndex);
                        group.adapter.notifyItemRemoved(elementIndex);

                    }
                }

                // A group left empty loses its row. Otherwise notifyItemChanged with no payload
                // rebinds the row, which builds a fresh inner adapter from the shortened list.
                if (this.elementsGroup.get(i).elements.size() == 0 )
                {
                    this.elementsGroup.remove(i);

                    // Copied into a final local because the Runnable cannot capture the loop
                    // variable i.
                    final int removedIndex = i;

                    this.context.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            notifyItemRemoved(removedIndex);
                        }
                    });
                }
                else
                {
                    final  int changedIndex = i;

                    this.context.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            notifyItemChanged(changedIndex);
                        }
                    });
                }

                return;
            }
        }
    }

    /**
     * Goes through changeCheckingState: true re-checks only elements the user last left checked,
     * while false unchecks everything. Rows with no bound view holder get no notification, but the
     * next full bind sets their checkbox from isChecked().
     */
    public void changeSelectionForItems(boolean value)
    {
        for (int i = 0; i < this.elementsGroup.size(); i++)
        {
            ImagesGroup group = this.elementsGroup.get(i);

            for (ImagesElement element : group.elements)
            {
                element.changeCheckingState(value);
            }

            notifyItemsUpdated(group, SELECTION_CHANGED_PAYLOAD);
        }
    }

    public void clear()
    {
        this.elementsGroup.clear();

        this.notifyDataSetChanged();
    }

    /**
     * Notifies every inner position with the payload, through the adapter currently attached to
     * the bound RecyclerView; groups that are off screen are skipped.
     */
    private void notifyItemsUpdated(ImagesGroup group, Object payload)
    {
        if (group.elementsViewHolder != null)
        {
            List<ImagesElement> elements = ((ImagesElementsAdapter)group.elementsViewHolder.elements.getAdapter()).getElements();

            for (int i = 0; i < elements.size(); i++)
            {
                group.elementsViewHolder.elements.getAdapter().notifyItemChanged(i, payload);
            }
        }
    }

    @NonNull
    @Override
    public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ImagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_images_group_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesViewHolder elementsViewHolder, int position)
    {
        // Uses the holder's adapter position rather than the position argument.
        ImagesGroup group = this.elementsGroup.get(elementsViewHolder.getAdapterPosition());

        // Each bind replaces group.adapter, so remove() always edits the adapter attached to this
        // row.
        group.adapter = new ImagesElementsAdapter(this.context);
        group.elementsViewHolder = elementsViewHolder;

        // Formats as two-digit day, month and year separated by slashes, with Locale.US.
        DateFormat format = new SimpleDateFormat("dd/MM/yy", Locale.US);

        elementsViewHolder.date.setText(format.format(group.date));
        elementsViewHolder.elements.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        elementsViewHolder.elements.setItemAnimator(null);
        elementsViewHolder.elements.setAdapter(group.adapter);
        elementsViewHolder.elements.setHasFixedSize(true);
        // Keeps up to 50 inner item views cached off screen before they are recycled.
        elementsViewHolder.elements.setItemViewCacheSize(50);
        elementsViewHolder.elements.setDrawingCacheEnabled(true);
        elementsViewHolder.elements.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Copies the group's list into the adapter's own list and refreshes it.
        group.adapter.setElements(group.elements);
    }

    @Override
    public void onViewRecycled(@NonNull ImagesViewHolder holder)
    {
        // Clearing the holder reference stops notifyItemsUpdated from touching a row that has been
        // recycled. The range check covers NO_POSITION (-1) and positions past the end after
        // removals.
        int externalPosition = holder.getAdapterPosition();

        if (externalPosition >= 0 && externalPosition < elementsGroup.size())
        {
            this.elementsGroup.get(externalPosition).elementsViewHolder = null;
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount()
    {
        return this.elementsGroup.size();
    }

    /**
     * One dated row: its master element list, plus the inner adapter and view holder set on bind,
     * which are reset on recycle.
     */
    static class ImagesGroup
    {
        List<ImagesElement> elements;
        Date date;
        ImagesElementsAdapter adapter;
        ImagesViewHolder elementsViewHolder;

        ImagesGroup(Date date, List<ImagesElement> elements)
        {
            this.date = date;
            this.elements = elements;
        }
    }

    class ImagesViewHolder extends RecyclerView.ViewHolder
    {
        TextView date;

        RecyclerView elements;

        ImagesViewHolder(@NonNull View itemView)
        {
            super(itemView);

            this.date = itemView.findViewById(R.id.elementsDate);
            this.elements = itemView.findViewById(R.id.elementsView);
        }
    }
}
