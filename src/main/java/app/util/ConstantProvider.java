/*
 * Provider returning one fixed instance from every get.
 */
package app.util;

import java.util.Objects;

public final class ConstantProvider<T> implements Provider<T> {
    public final T value;

    public ConstantProvider(T instance) {
        this.value = instance;
    }

    public static <T> Provider<T> of(T instance) {
        // of rejects null, but the public constructor does not, so a provider built directly can
        // return null.
        Objects.requireNonNull(instance, "instance cannot be null");
        return new ConstantProvider<>(instance);
    }

    @Override
    public T get() {
        return value;
    }
}
