/*
 * Adapts a CallActivity to Runnable, so each run forwards to runPendingTask.
 */
package com.lanmezo.universal.internal.ui;

public class CallActivityRunnable implements Runnable {

    public final CallActivity activity;

    //region Constructor

    public CallActivityRunnable(CallActivity activity) {
        // No null check here; a null activity fails only when run executes.
        this.activity = activity;
    }

    //endregion

    //region Runnable implementation

    @Override
    public void run() {
        activity.runPendingTask();
    }

    //endregion
}
