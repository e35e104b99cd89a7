/*
 * Shared Action instance whose run does nothing, for callbacks that need no work.
 */
package app.rx.util;

public final class EmptyAction implements io.reactivex.rxjava3.functions.Action {
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public final void run() {
        // nothing to do here
    }
}
