/*
 * Base for completion screens: a back action decides whether closing pops one back-stack entry or
 * clears the stack, and UI work runs only while the fragment is attached.
 */
package com.brarario.batterysaver.fragmentWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentWrapperCompletion extends Fragment {

    protected BackAction backAction = BackAction.POP_MAIN;

    public void popBack() {

        switch (backAction) {

            case POP_BACK:
                getFragmentManager().popBackStack();
                break;

            case POP_MAIN:
                // A null name with the inclusive flag pops every back-stack entry, not only the
                // top one.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /**
     * Set action when back pressed button clicked
     *
     * @param backAction - {@link BackAction}
     */
    public void setBackAction(BackAction backAction) {

        this.backAction = backAction;
    }

    public final void runOnUiThread(Runnable runnable) {

        FragmentActivity activity = getActivity();

        // The runnable is dropped, not queued, when there is no activity or the fragment is not
        // added.
        if (activity != null && isAdded()) activity.runOnUiThread(runnable);
    }
}
