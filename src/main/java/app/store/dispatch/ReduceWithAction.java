package app.store.dispatch;

import g.n.a.q;

/**
 * The fold step: takes the previous (state, source) pair and the next action, and returns the
 * reducer's new pair.
 */
public final class ReduceWithAction<T1, T2, R> implements e.a.a.e.b_2 {
    public ReduceWithAction(Store store) {
        this.store = store;
    }

    @Override
    public Object apply(Object pair, Object action) {
        // Field b holds the state and field c the ActionSource, as StateOf and
        // ActionSourceSelector read them.
        g.d_2 statePair = (g.d_2) pair;
        Action actionTyped = (Action) action;
        Object state = statePair.b;
        ActionSource actionSource = (ActionSource) statePair.c;
        Store owner = this.store;
        q reducer = owner.reducer;
        // The reducer gets the owning store first, then a fresh pair with the same state and
        // source.
        g.d_2 argPair = new g.d_2<>(state, actionSource);

        return (g.d_2) reducer.b(owner, argPair, actionTyped);
    }

    public final Store store;
}
