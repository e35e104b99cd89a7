/*
 * Adapts an Observer into a Consumer: each accepted value goes to the observer's onNext. Errors
 * and completion are never forwarded, because a Consumer only receives values.
 */
package app.rx.util;

import io.reactivex.rxjava3.core.Observer;

public final class ObserverConsumer<T> implements io.reactivex.rxjava3.functions.Consumer<T> {
    public final Observer<T> observer;

    public ObserverConsumer(Observer<T> observer) {
        super();
        this.observer = observer;
    }

    @Override
    public final void accept(T t) {
        this.observer.onNext(t);
    }
}
