/*
 * The delegate field is public and mutable, so it can be swapped after construction, and a null
 * delegate is accepted.
 */
package app.tasks;

/**
 * Holds the delegate that DeferredFlagTask runs.
 */
public class Controller {

    public Delegate delegate;

    public Controller(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void execute();
    }
}
