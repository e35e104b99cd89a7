package app.store.dispatch;

/**
 * Anything fed through Store is cast to this type, so every dispatched item must implement it.
 */
public interface Action
{
    // marker interface
}
