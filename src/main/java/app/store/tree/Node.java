/*
 * A tree of values in which pending state is read down through the head children, while disposal
 * runs from the leaves up to this node.
 */
package app.store.tree;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A tree node holding a value and a deque of children. Only the child at the head of the deque is
 * consulted for pending state.
 */
public abstract class Node<C>
{
    public final C value;
    public final Deque<Node<?>> children;

    public Node(C value)
    {
        this.value = value;
        this.children = new ArrayDeque<>();
    }

    // asks the top child first, then this node if it is Settleable
    public final boolean isPending()
    {
        boolean pending = false;

        // Only the head child counts. With no children, only this node's own Settleable flag
        // decides.
        Node<?> top = this.children.peek();

        if (top != null)
            pending = top.isPending();

        if (!pending && this instanceof Settleable)
            pending = !((Settleable) this).isSettled();

        return pending;
    }

    public final Node<C> dispose()
    {
        // Children are disposed depth-first before this node's own onDispose runs.
        for (Node<?> child : this.children)
            child.dispose();

        // Clearing after the loop leaves this node childless, so a second dispose only runs
        // onDispose again.
        this.children.clear();
        this.onDispose();

        // Returns this so disposal can be chained.
        return this;
    }

    public abstract void onDispose();
}
