package app.tasks;

/**
 * The context a SequencedTask hands to its dispatcher's handler with the input.
 */
public interface TaskContext {
}
