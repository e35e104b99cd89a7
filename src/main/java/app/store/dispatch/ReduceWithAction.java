/*
 * Scan accumulator for Store: it takes the previous (state, action source) pair and the next
 * action, rebuilds the pair, and calls the store's reducer with the store, that pair and the
 * action.
 */
package app.store.dispatch;

import kotlin.Pair;
import kotlin.jvm.functions.Function3;

public final class ReduceWithAction<T1, T2, R> implements io.reactivex.rxjava3.functions.BiFunction {
    public ReduceWithAction(Store store) {
        this.store = store;
    }

    @Override
    public Object apply(Object pair, Object action) {
        // first holds the state and second the ActionSource, as StateOf and
        // ActionSourceSelector read them.
        Pair statePair = (Pair) pair;
        Action actionTyped = (Action) action;
        Object state = statePair.getFirst();
        ActionSource actionSource = (ActionSource) statePair.getSecond();
        Store owner = this.store;
        Function3 reducer = owner.reducer;
        Pair argPair = new Pair<>(state, actionSource);

        // The reducer's result is cast to Pair, so any other return type throws ClassCastException
        // here.
        return (Pair) reducer.invoke(owner, argPair, actionTyped);
    }

    public final Store store;
}
