package app.store.tree;

/**
 * Implemented by nodes whose own flag Node.isPending falls back to.
 */
public interface Settleable
{
    boolean isSettled();
}
