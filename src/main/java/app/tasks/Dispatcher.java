/*
 * Holds one TaskHandler with two operations, ensureReady without arguments and handle with a
 * TaskInput and its TaskContext; the constructor accepts null.
 */
package app.tasks;

/**
 * Holds the handler that SequencedTask looks up when it runs; it may be replaced at any time.
 */
public class Dispatcher {

    public TaskHandler handler;

    public Dispatcher(TaskHandler handler) {
        this.handler = handler;
    }

    public interface TaskHandler {
        void ensureReady();

        void handle(TaskInput input, TaskContext context);
    }
}
