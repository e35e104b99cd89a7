/*
 * A method annotation kept at runtime so ApiFactory's interceptor can read it by reflection on
 * each request.
 */
package app.core.universal.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Read and write timeouts of one API method, applied by ApiFactory's client to each of its calls.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Timeout {

    int read();

    int write();

    /**
     * The one unit that both the read and the write values are measured in.
     */
    TimeUnit unit();
}
