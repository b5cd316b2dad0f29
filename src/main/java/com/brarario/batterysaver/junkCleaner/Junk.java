/*
 * Base for one junk category. Subclasses implement scan and clean, and items are added through
 * addElement; the category keeps its element list, a running total size and its checked and
 * expanded flags. The element adapter is built with this category as its IOptimizableElement. The
 * overridden element callbacks turn added, removed, checked and cleaned elements into before/after
 * size events for the listeners set through the setters. destroy drops every listener and resets
 * the state, so the listeners must be set again before the category is used further.
 */
package com.brarario.batterysaver.junkCleaner;

import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableLinearElementsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

abstract class Junk implements IOptimizableElement {
    /**
     * Drawable resource id for the category; JunkAdapter passes it to setImageResource.
     */
    private final int icon;
    private final String title;
    private final boolean isExpandable;
    private final boolean isHidden = false;
    /**
     * The listeners stay null until their setter runs, and each event method checks for null
     * first, so an unset listener is simply skipped.
     */
    private IJunkSizeListener checkedElementsSizeChangedListener = null;
    private IJunkSizeListener cleanedSizeChangedListener = null;
    private IJunkSizeListener labelSizeListener = null;
    /**
     * Locked by addElement and destroy, so destroy never clears the list and the adapter halfway
     * through an add.
     */
    private final List<OptimizableElement> elements = new ArrayList<>();
    private final OptimizableLinearElementsAdapter elementsAdapter = new OptimizableLinearElementsAdapter(this);
    private AtomicBoolean isChecked = new AtomicBoolean(true);
    private AtomicBoolean isExpanded = new AtomicBoolean(false);
    /**
     * Sum of element sizes, changed only in onElementAdded and onElementRemoved; addElement does
     * not touch it.
     */
    private AtomicLong size = new AtomicLong(0);
    private IJunkSizeListener totalSizeChangedListener = null;
    private IJunkVisibilityListener visibilityListener = null;

    Junk(int icon, String title, boolean isExpandable) {
        this.icon = icon;
        this.title = title;
        this.isExpandable = isExpandable;
    }

    /**
     * A category built with this constructor is always expandable.
     */
    Junk(int icon, String title) {
        this.icon = icon;
        this.title = title;
        this.isExpandable = true;
    }

    public abstract void clean();

    @Override
    public void onElementAdded(OptimizableElement element) {
        // Example: with a size of 100, an element of 50 makes the size 150, and the listeners
        // receive (100, 150).
        long prevSize = size.get();
        size.set(prevSize + element.size);

        onSizeChanged(prevSize, size.get());
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        long prevSize = size.get();
        // A removal is reported the same way, e.g. (150, 100) for an element of 50, so a listener
        // that adds newSize minus prevSize gets -50.
        size.set(prevSize - element.size);

        onSizeChanged(prevSize, size.get());
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
        // A check is reported as a change from 0 to the element size, and an uncheck as a change
        // from the size to 0. So an unchecked element of 4096 gives (4096, 0), a delta of -4096.
        if (checkedElementsSizeChangedListener != null) {
            long fileSize = element.size;
            checkedElementsSizeChangedListener.onSizeEvent(isChecked ? 0L : fileSize, isChecked ? fileSize : 0L);
        }
    }

    public abstract void scan();

    /**
     * The adapter is updated only when the list accepts the element, which keeps the two in step.
     */
    public void addElement(OptimizableElement element) {
        synchronized (elements) {
            if (elements.add(element)) {
                elementsAdapter.addItem(element);
            }
        }
    }

    public void hide() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    /**
     * After this the category is empty, checked and collapsed, with no listeners, the same as a
     * newly built one.
     */
    public void destroy() {
        synchronized (elements) {
            labelSizeListener = null;
            totalSizeChangedListener = null;
            checkedElementsSizeChangedListener = null;
            cleanedSizeChangedListener = null;
            visibilityListener = null;

            size.set(0);
            isChecked.set(true);
            isExpanded.set(false);
            elements.clear();
            elementsAdapter.clear();
        }
    }

    /**
     * The cleaned amount is reported as a change from 0, so a listener that sums newSize gets the
     * total freed.
     */
    public void onElementCleaned(OptimizableElement element, long cleanedSize) {
        if (cleanedSizeChangedListener != null) {
            cleanedSizeChangedListener.onSizeEvent(0, cleanedSize);
        }
    }

    public void show() {

    }

    /**
     * The total listener and the label listener receive the same before/after pair.
     */
    private void onSizeChanged(long sizeBefore, long sizeAfter) {
        if (totalSizeChangedListener != null) {
            totalSizeChangedListener.onSizeEvent(sizeBefore, sizeAfter);
        }

        if (labelSizeListener != null) {
            labelSizeListener.onSizeEvent(sizeBefore, sizeAfter);
        }
    }

    public void setLabelSizeListener(IJunkSizeListener listener) {
        this.labelSizeListener = listener;
    }

    public void setOnTotalSizeChanged(IJunkSizeListener listener) {
        this.totalSizeChangedListener = listener;
    }

    public void setOnCheckedElementsSizeChanged(IJunkSizeListener listener) {
        this.checkedElementsSizeChangedListener = listener;
    }

    public void setOnCleanedSizeChanged(IJunkSizeListener listener) {
        this.cleanedSizeChangedListener = listener;
    }

    public void setOnVisibilityChanged(IJunkVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setExpanded(boolean expanded) {
        isExpanded.set(expanded);
    }

    /**
     * The new state is also passed to the element adapter through changeElementsSelection.
     */
    public void setChecked(boolean checked) {
        isChecked.set(checked);
        elementsAdapter.changeElementsSelection(checked);
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public OptimizableLinearElementsAdapter getElementsAdapter() {
        return elementsAdapter;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public boolean isChecked() {
        return isChecked.get();
    }

    public boolean isExpanded() {
        return isExpanded.get();
    }

    public long getSize() {
        return size.get();
    }
}
