/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer: each accepted item is passed to
 * the function, and its result is discarded.
 */
package app.store.dispatch;

import kotlin.jvm.functions.Function1;

public final class FunctionConsumer implements io.reactivex.rxjava3.functions.Consumer
{
    public final Function1 function;

    public FunctionConsumer(Function1 function) {
        super();
        this.function = function;
    }

    @Override
    public final void accept(Object t) {
        this.function.invoke(t);
    }
}
