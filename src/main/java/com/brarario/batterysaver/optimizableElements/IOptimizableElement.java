/*
 * Host callbacks the element adapters use to report clicks, check changes, additions and removals,
 * and to get the activity they post UI work to.
 */
package com.brarario.batterysaver.optimizableElements;

import android.app.Activity;

public interface IOptimizableElement {
    void onElementClicked(OptimizableElement optimizableElement);
    void onElementCheckedStateChanged(OptimizableElement optimizableElement, boolean state);

    void onElementAdded(OptimizableElement optimizableElement);
    void onElementRemoved(OptimizableElement optimizableElement);

    Activity getActivity();
}
