package app.rx.util;

import e.a.a.b.f_2;

/**
 * Forwards each accepted item unchanged to the observer's f.
 */
public final class ObserverConsumer<T> implements e.a.a.e.d_2<T> {
    public final f_2<T> observer;

    public ObserverConsumer(f_2<T> observer) {
        super();
        this.observer = observer;
    }

    @Override
    public final void accept(T t) {
        this.observer.f(t);
    }
}
