package app.store.dispatch;

/**
 * A predicate that accepts every item. Store passes it to replayedState.d.
 */
public final class AlwaysTrue<T> implements e.a.a.e.f_2 {

    public static final AlwaysTrue INSTANCE = new AlwaysTrue<>();

    @Override
    public boolean test(Object t) {
        return true;
    }
}
