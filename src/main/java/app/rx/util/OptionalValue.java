/*
 * Immutable holder for a value that may be null, with equality, hash and string form based on that
 * value; a null value reads as empty.
 */
package app.rx.util;

import kotlin.jvm.internal.Intrinsics;

public final class OptionalValue<T>
{
    public final T value;

    /**
     * Only the first argument is kept, cast unchecked to T; marker is neither stored nor read.
     */
    public OptionalValue(Object value, Object marker)
    {
        this.value = (T) value;
    }

    @Override
    public String toString()
    {
        return value != null ? String.format("Optional[%s]", value) : "Optional.empty";
    }

    @Override
    public boolean equals(Object other)
    {
        // Kotlin's areEqual is null-safe, so two empty holders compare equal and an empty one
        // never equals a filled one.
        return this == other
            || other instanceof OptionalValue && Intrinsics.areEqual(value, ((OptionalValue) other).value);
    }

    @Override
    public int hashCode()
    {
        return value != null ? value.hashCode() : 0;
    }
}
