/*
 * Base for a unit of fragment work, with optional hooks around the required onExecute. Stopping is
 * cooperative: onInterrupt only sets a flag, and onExecute must poll it through isInterrupted.
 */
package com.brarario.batterysaver.fragmentWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FragmentExecutor {
    Thread executionThread;
    private final AtomicBoolean isInterrupted = new AtomicBoolean(false);

    public void onPreExecute() {
    }

    public abstract void onExecute();

    public void onPostExecute() {
    }

    public void onExecutionFinished() {
    }

    public final boolean isInterrupted() {
        return isInterrupted.get();
    }

    public final void onInterrupt() {
        isInterrupted.set(true);
    }
}
