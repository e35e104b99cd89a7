/*
 * Looks up a service instance by its class and returns it typed to that class.
 */
package app.di;

public interface ComponentLocator {
    <T> T get(Class<T> serviceType);
}
