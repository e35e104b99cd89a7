package app.ui.layout;

import android.os.Looper;

import app.view.layout.ViewLayoutChangeObservable;
import rx.support.core.disposable.DisposableResource;
import rx.support.core.scheduler.TaskScheduler;
import rx.support.core.ui.schedule.UiSchedulers;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses must also be ViewLayoutChangeListener instances, because dispose() casts this to
 * remove it from its view.
 */
public abstract class DisposableLayoutListener implements DisposableResource {

    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final void dispose() {
        // The compareAndSet makes only the first dispose() do the removal, even when it is called
        // from several threads.
        if (disposed.compareAndSet(false, true)) {
            // On the main thread, the listener is removed from its view immediately.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                final ViewLayoutChangeObservable.LayoutChangeListener instance = (ViewLayoutChangeObservable.LayoutChangeListener) this;
                instance.view.removeOnLayoutChangeListener(instance);
            } else {
                // off the main thread the removal is handed to the main-thread scheduler
                TaskScheduler scheduler = UiSchedulers.mainThread;
                Objects.requireNonNull(scheduler, "scheduler == null");
                scheduler.schedule(new LayoutListenerRemover(this));
            }
        }
    }
}
