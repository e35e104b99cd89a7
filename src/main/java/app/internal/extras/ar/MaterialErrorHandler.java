/*
 * Stateless failure callback for building materials: it logs the throwable through ArController's
 * logger and returns null, the only Void value.
 */
package app.internal.extras.ar;

import java.util.function.Function;

/**
 * Logs a material that could not be made.
 */
public class MaterialErrorHandler implements Function<Throwable, Void> {

    public static final MaterialErrorHandler INSTANCE = new MaterialErrorHandler();

    @Override
    public Void apply(Throwable throwable) {
        ArController.LOG.error(throwable);
        return null;
    }
}
