/*
 * Event bus whose delivery always happens on the main looper. register() caches the class's
 * subscriber methods and replays sticky events. post() queues a dispatch, and dispatch() hands the
 * event through deliver() to a snapshot of the subscribers. Subscriber maps compare by identity;
 * this bus's monitor guards them, while the static method cache has its own lock.
 */
package net.midanex.sdk;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.call.event.Subscribe;
import net.midanex.sdk.event.util.DeadEvent;

/**
 * The Rtcc event bus. Each posted event goes, on the main looper, to every {@link Subscribe} method (inherited ones
 * included) of the registered objects whose one parameter takes it; an event no method takes comes back as a
 * {@link DeadEvent}. The last sticky event of each class is replayed to objects registered later.
 */
public class Bus {

    /**
     * Shared by every Bus, with one list per class, including empty ones, so reflection runs once
     * per class.
     */
    private static final Map<Class<?>, List<Method>> methodsByClass = new IdentityHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    /**
     * One event per class, where a later one replaces it; LinkedHashMap keeps the first insertion
     * order for replay.
     */
    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<>();

    /** Registering an object twice changes nothing; its sticky events are delivered after the call returns. */
    public void register(Object subscriber) {
        // Methods are looked up outside the bus lock; the duplicate check and the store happen
        // under it.
        List<Method> methods = methodsOf(subscriber.getClass());
        List<Object> sticky;
        synchronized (this) {
            if (subscribers.containsKey(subscriber)) return;
            subscribers.put(subscriber, methods);
            sticky = new ArrayList<>(stickyEvents.values());
        }
        for (final Object event : sticky) {
            // Each replay is posted, so it reaches the subscriber after events already queued; it
            // is skipped if the subscriber unregistered in the meantime, since deliver() then
            // finds no methods.
            handler.post(() -> deliver(subscriber, event));
        }
    }

    /** Unknown objects are ignored; a subscriber may unregister itself while it handles an event. */
    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        // Even a post from the main thread is queued, never delivered inline.
        handler.post(() -> dispatch(event));
    }

    public void postSticky(Object event) {
        synchronized (this) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    private void dispatch(Object event) {
        List<Object> targets;
        synchronized (this) {
            // Delivery walks a copy, so handlers may register or unregister; an object registered
            // during dispatch misses this event.
            targets = new ArrayList<>(subscribers.keySet());
        }
        boolean taken = false;
        for (Object subscriber : targets) taken |= deliver(subscriber, event);
        // The DeadEvent check stops recursion: a DeadEvent nobody takes is not wrapped again.
        if (!taken && !(event instanceof DeadEvent)) dispatch(new DeadEvent<>(event));
    }

    private boolean deliver(Object subscriber, Object event) {
        List<Method> methods;
        synchronized (this) {
            methods = subscribers.get(subscriber);
        }
        if (methods == null) return false;
        boolean taken = false;
        for (Method method : methods) {
            // isInstance matches subtypes, so a method taking Object takes every event.
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            taken = true;
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                // a failing subscriber fails on the main thread, as if it had been called directly
                Throwable cause = e.getCause();
                // A rethrown exception also stops delivery of this event to the remaining methods
                // and subscribers.
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return taken;
    }

    /** The one-parameter {@link Subscribe} methods of a class and its superclasses, an overridden one once. */
    private static List<Method> methodsOf(Class<?> type) {
        synchronized (methodsByClass) {
            List<Method> methods = methodsByClass.get(type);
            if (methods != null) return methods;
            methods = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterCount() != 1) continue;
                    // Subclasses are scanned first, so an overriding method wins and the
                    // superclass method with the same name and parameter type is skipped.
                    if (!seen.add(method.getName() + method.getParameterTypes()[0].getName())) continue;
                    // Needed for private subscriber methods, which getDeclaredMethods() also
                    // returns.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
            methodsByClass.put(type, methods);
            return methods;
        }
    }
}
