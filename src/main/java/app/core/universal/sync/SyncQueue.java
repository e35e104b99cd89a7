/*
 * Holds deferred work in a lock-free queue that any thread may add to, and runs it in arrival
 * order whenever flush is called, for example through SyncTask.
 */
package app.core.universal.sync;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Work kept for later (e.g. while in a call), run in order by {@link SyncTask} when a call has ended.
 */
public class SyncQueue {

    public final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    /** Runs the pending work, each once. */
    public void flush() {
        // poll removes each item before it runs, so an item runs at most once per removal, work
        // added during the loop runs in the same flush, and an item that throws stops the loop and
        // leaves the rest queued.
        Runnable work;
        while ((work = pending.poll()) != null) work.run();
    }
}
