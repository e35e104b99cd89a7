/*
 * Lets a layout-change listener be disposed once from any thread: dispose flips an atomic flag and
 * removes the listener from its view, either directly on the main thread or through a
 * LayoutListenerRemover posted to the main looper.
 */
package app.ui.layout;

import android.os.Handler;
import android.os.Looper;

import app.view.layout.ViewLayoutChangeObservable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DisposableLayoutListener implements Disposable {

    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final void dispose() {
        // compareAndSet lets only the first dispose call do the removal; later or concurrent calls
        // just return.
        if (disposed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Subclasses must also be ViewLayoutChangeObservable.LayoutChangeListener, or this
                // cast throws.
                final ViewLayoutChangeObservable.LayoutChangeListener instance = (ViewLayoutChangeObservable.LayoutChangeListener) this;
                instance.view.removeOnLayoutChangeListener(instance);
            } else {
                // off the main thread the removal is handed to the main-thread scheduler
                Scheduler scheduler = Schedulers.from(new Handler(Looper.getMainLooper())::post);
                Objects.requireNonNull(scheduler, "scheduler == null");
                scheduler.scheduleDirect(new LayoutListenerRemover(this));
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed.get();
    }
}
