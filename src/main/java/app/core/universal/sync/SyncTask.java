/*
 * Wraps a SyncQueue's flush as a Runnable, so the deferred work can be handed to anything that
 * runs tasks.
 */
package app.core.universal.sync;

/**
 * Runs the work a {@link SyncQueue} kept.
 */
public class SyncTask implements Runnable {

    public final SyncQueue queue;

    public SyncTask(SyncQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.flush();
    }
}
