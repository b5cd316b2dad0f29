package com.brarario.batterysaver.optimizableElements;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the element list plus running totals (checked count, summed size) that subclasses also
 * update from checkbox listeners.
 */
public abstract class OptimizableElementAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    final IOptimizableElement parent;
    /**
     * Flags are stored as values and tested with contains, not combined as a bit mask.
     */
    final List<Integer> flags = new ArrayList<>();

    volatile List<OptimizableElement> elements = new ArrayList<>();

    volatile AtomicInteger checkedElementsCount = new AtomicInteger(0);
    volatile AtomicLong elementsSize = new AtomicLong(0);

    OptimizableElementAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singleton(flag));
    }

    OptimizableElementAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        this.parent = parent;
        this.flags.addAll(flags);
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public void addAll(List<OptimizableElement> elements) {
        for (OptimizableElement element : elements)
            addItem(element);
    }

    /**
     * Updates the totals on the calling thread, then waits until the UI thread has added the
     * element to the list and notified the view and host. Works from either thread, since
     * runOnUiThread runs inline when already on it. Needs a non-null activity.
     */
    public void addItem(final OptimizableElement optimizableElement) {
        if (optimizableElement.isChecked) checkedElementsCount.incrementAndGet();
        elementsSize.set(elementsSize.get() + optimizableElement.size);

        // Blocks the calling thread until the UI thread has been notified
        final Semaphore semaphore = new Semaphore(0);
        final AtomicBoolean isAbandoned = new AtomicBoolean(false);

        parent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An add whose caller stopped waiting is dropped, so that it does not land after
                // the list was cleared.
                if (isAbandoned.get()) return;

                // The list changes only here, on the UI thread, together with its notification.
                elements.add(optimizableElement);
                notifyItemInserted(elements.indexOf(optimizableElement));
                parent.onElementAdded(optimizableElement);

                // Checked elements are reported as a state change so the host's selection stays in
                // step.
                if (optimizableElement.isChecked)
                    parent.onElementCheckedStateChanged(optimizableElement, optimizableElement.isChecked);

                semaphore.release();
            }
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // On interrupt the wait ends early and the add, still pending, is dropped. The
            // interrupt is kept, so the later adds of an interrupted scan do not wait either.
            isAbandoned.set(true);
            Thread.currentThread().interrupt();
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    public OptimizableElement getElementAt(int position) {
        // Returns null past the end; a negative position still throws.
        return elements.size() > position ? elements.get(position) : null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<OptimizableElement> getElements() {
        return elements;
    }

    public List<OptimizableElement> getSelectedElements() {
        List<OptimizableElement> selectedElements = new ArrayList<>();

        for (OptimizableElement element : elements)
            if (element.isChecked)
                selectedElements.add(element);

        return selectedElements;
    }

    /**
     * Only elements whose state actually changes update the counter and notify the host. Unlike
     * addItem, nothing is posted to the UI thread here.
     */
    public void changeElementsSelection(boolean flag) {
        for (int i = 0; i < elements.size(); i++) {
            final OptimizableElement element = elements.get(i);
            if (element.isChecked != flag) {
                element.isChecked = flag;

                if (flag) checkedElementsCount.incrementAndGet();
                else checkedElementsCount.decrementAndGet();

                parent.onElementCheckedStateChanged(element, element.isChecked);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The element must be in the list: indexOf gives -1 otherwise and remove throws.
     */
    public void removeItem(final OptimizableElement optimizableElement) {
        if (optimizableElement.isChecked) checkedElementsCount.decrementAndGet();
        elementsSize.set(elementsSize.get() - optimizableElement.size);

        final Semaphore semaphore = new Semaphore(0);

        parent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in addItem, the list changes on the UI thread together with its notification.
                final int index = elements.indexOf(optimizableElement);
                elements.remove(index);
                notifyItemRemoved(index);
                parent.onElementRemoved(optimizableElement);
                // Always reported as unchecked, even if it was never checked.
                parent.onElementCheckedStateChanged(optimizableElement, false);

                semaphore.release();
            }
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // As in addItem, the interrupt is kept for the caller.
            Thread.currentThread().interrupt();
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    public void clear() {
        elements.clear();

        checkedElementsCount.set(0);
        elementsSize.set(0);

        // Unlike addItem and removeItem, a null activity is tolerated: the semaphore is released
        // directly so the wait returns.
        final Semaphore semaphore = new Semaphore(0);
        Activity context = parent.getActivity();

        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    semaphore.release();
                }
            });
        } else {
            semaphore.release();
        }

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }

    }

    public int getCheckedItemsCount() {
        return checkedElementsCount.get();
    }

    public long getElementsSize() {
        return elementsSize.get();
    }
}
