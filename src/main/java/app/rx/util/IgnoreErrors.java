package app.rx.util;

/**
 * Error consumer that drops every Throwable without handling or logging.
 */
public final class IgnoreErrors<T> implements e.a.a.e.d_2<Throwable> {
    public static final IgnoreErrors INSTANCE = new IgnoreErrors();

    @Override
    public void accept(Throwable it) {
        // nothing to do here
    }
}
