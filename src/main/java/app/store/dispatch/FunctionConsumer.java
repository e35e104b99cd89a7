package app.store.dispatch;

import g.n.a.l;

/**
 * Adapts a function to a consumer. The function's return value is discarded.
 */
public final class FunctionConsumer implements e.a.a.e.d_2
{
    public final l function;

    public FunctionConsumer(l function) {
        super();
        this.function = function;
    }

    @Override
    public final void accept(Object t) {
        this.function.d(t);
    }
}
