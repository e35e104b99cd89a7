package app.store.dispatch;

/**
 * A predicate that accepts every item. Store passes it to replayedActions.filter.
 */
public final class AlwaysTrue<T> implements io.reactivex.rxjava3.functions.Predicate {

    public static final AlwaysTrue INSTANCE = new AlwaysTrue<>();

    @Override
    public boolean test(Object t) {
        return true;
    }
}
