package app.store.tree;

/**
 * Implemented by nodes whose own flag Node2.isPending falls back to.
 */
public interface Settleable
{
    boolean isSettled();
}
