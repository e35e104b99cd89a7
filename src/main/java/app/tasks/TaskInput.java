package app.tasks;

/**
 * What a SequencedTask hands to its dispatcher's handler.
 */
public interface TaskInput {
}
