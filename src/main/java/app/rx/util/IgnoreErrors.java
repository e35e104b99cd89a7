/*
 * Shared error consumer that drops every Throwable it is given, so errors routed here end
 * silently.
 */
package app.rx.util;

public final class IgnoreErrors<T> implements io.reactivex.rxjava3.functions.Consumer<Throwable> {
    public static final IgnoreErrors INSTANCE = new IgnoreErrors();

    @Override
    public void accept(Throwable it) {
        // nothing to do here
    }
}
