package app.tasks;

/**
 * When run, reads the handler from the owner at that time, not at construction, then readies it
 * and hands over both inputs.
 */
public final class SequencedTask implements Runnable {

    public final Dispatcher owner;
    public final TaskInput input;
    public final TaskContext context;

    public SequencedTask(Dispatcher owner, TaskInput input, TaskContext context) {
        this.owner = owner;
        this.input = input;
        this.context = context;
    }

    @Override
    public final void run() {
        // The handler is readied before it receives the input and its context.
        owner.handler.ensureReady();
        owner.handler.handle(input, context);
    }
}
