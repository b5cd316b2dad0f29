/*
 * Base type for one category of cleanable elements: subclasses supply scan, clean and the tap
 * action. This class holds the element list, a running byte total and one size listener. Each
 * addition posts a UI-thread update that raises the total and reports the old and new sizes to the
 * listener, and each removal posts the matching decrease. onCleaningStart must come before
 * onCleaningComplete for the element listener to hear of completion.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

abstract class Group {

    private final FragmentWrapper parentFragment;
    private final int logoID;
    private final String title;
    private final IGroupElementListener elementListener;
    private final ArrayList<OptimizableElement> elements;
    private final AtomicLong size;

    /**
     * Set by onCleaningStart and cleared by onCleaningComplete, so a completion without a started
     * clean is not forwarded.
     */
    private boolean isCleanClicked;

    private IGroupSizeListener sizeChangedListener;

    public abstract void scan();

    public abstract void clean();

    public abstract void onElementClicked();

    Group(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {

        this.elements = new ArrayList<>();
        this.isCleanClicked = false;
        this.size = new AtomicLong(0);
        this.sizeChangedListener = null;

        this.parentFragment = parentFragment;
        this.logoID = logoID;
        this.title = title;
        this.elementListener = elementListener;
    }

    /**
     * Locks the list so additions from several threads do not corrupt it; ArrayList.add returns
     * true, so each element triggers onElementAdded.
     */
    public void addElement(OptimizableElement element) {
        synchronized (elements) {
            if (elements.add(element))
                onElementAdded(element);
        }
    }

    public void addElements(List<OptimizableElement> elements) {
        for (OptimizableElement element : elements) {
            addElement(element);
        }
    }

    /**
     * Empties the list and total without taking the lock, and fires a (0, 0) size event on the
     * caller's thread rather than the UI thread.
     */
    public void cleanElementsList() {
        elements.clear();
        size.set(0);
        if (sizeChangedListener != null)
            sizeChangedListener.onSizeEvent(0, 0);
    }

    public ArrayList<OptimizableElement> getElements() {
        return elements;
    }

    /**
     * Clearing the listener under the lock means size updates still queued on the UI thread find
     * it null and notify no one.
     */
    public void destroy() {
        synchronized (elements) {
            this.sizeChangedListener = null;
            elements.clear();
        }
    }

    public void onElementAdded(final OptimizableElement optimizableElement) {
        parentFragment.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Example: a total of 4096 plus a 1024-byte element becomes 5120, and the listener
                // receives (4096, 5120).
                long previousSize = size.get();
                size.set(previousSize + optimizableElement.size);
                if (sizeChangedListener != null)
                    sizeChangedListener.onSizeEvent(previousSize, size.get());
            }
        });
    }

    /**
     * Only lowers the total; the element itself stays in the list.
     */
    public void onElementRemoved(final OptimizableElement optimizableElement) {
        parentFragment.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                long previousSize = size.get();
                size.set(previousSize - optimizableElement.size);
                if (sizeChangedListener != null)
                    sizeChangedListener.onSizeEvent(previousSize, size.get());
            }
        });
    }

    public void onCleaningStart() {
        isCleanClicked = true;
        elementListener.onCleaningStart();
    }

    public void onCleaningComplete() {
        if (isCleanClicked) {
            elementListener.onCleaningComplete();
            isCleanClicked = false;
        }
    }

    public void setOnSizeChanged(IGroupSizeListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public FragmentWrapper getParentFragment() {
        return parentFragment;
    }

    public int getLogoID() {
        return logoID;
    }

    public String getTitle() {
        return title;
    }

    public int getElementsCount() {
        return elements.size();
    }

    public long getSize() {
        return size.get();
    }
}
