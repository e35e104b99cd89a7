/*
 * Adapts a Controller to Runnable, so running the task calls execute on the controller's delegate.
 */
package app.tasks;

public final class DeferredFlagTask implements Runnable {

    public final Controller target;
    public final boolean enabled;

    public DeferredFlagTask(Controller target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // The delegate is looked up when the task runs, not when it is constructed.
        target.delegate.execute();
    }
}
