package app.tasks;

/**
 * When run, reads the handler from the owner at that time, not at construction, then readies it
 * and hands over both inputs.
 */
public final class SequencedTask implements Runnable {

    public final Dispatcher owner;
    public final TaskInput first;
    public final TaskContext second;

    public SequencedTask(Dispatcher owner, TaskInput first, TaskContext second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // The handler is readied before it receives the input and its context.
        owner.handler.ensureReady();
        owner.handler.handle(first, second);
    }
}
