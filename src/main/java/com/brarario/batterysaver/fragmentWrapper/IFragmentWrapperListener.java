package com.brarario.batterysaver.fragmentWrapper;

/**
 * Receives attach and detach events for a FragmentWrapper, keyed by the tag given in
 * setLifecycleListener.
 */
public interface IFragmentWrapperListener {

    /**
     * Callback for handling event attaching fragment to activity.
     *
     * @param fragmentId        - fragment tag
     */
    void onFragmentAttached(String fragmentId);

    /**
     * Callback for handling of fragment's detach event
     *
     * @param fragmentId - fragment tag
     * @param isScanComplete - is fragment cleaning complete
     */
    void onFragmentDetached(String fragmentId, boolean isScanComplete);

}
