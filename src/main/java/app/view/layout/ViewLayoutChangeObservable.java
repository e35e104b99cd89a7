/*
 * Observable of one view's layout changes, emitting a ViewLayoutSizeChangeEvent whenever a layout
 * pass moves any edge of that view. Subscribing must happen on the main thread. On any other
 * thread the observer gets an empty disposable followed by an IllegalStateException, and no
 * listener is added. On the main thread each subscriber gets its own listener, which is handed to
 * the observer as its Disposable and then added to the view. The listener checks the disposed flag
 * it inherits from DisposableLayoutListener before forwarding anything.
 */
package app.view.layout;

import android.os.Looper;
import android.view.View;

import app.ui.layout.DisposableLayoutListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

public final class ViewLayoutChangeObservable extends Observable<ViewLayoutSizeChangeEvent>
{
    public final View view;

    public ViewLayoutChangeObservable(View view)
    {
        super();
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super ViewLayoutSizeChangeEvent> observer)
    {
        boolean onMainThread;
        // Looper.myLooper() returns null on a thread without a Looper, so such a thread also takes
        // the error branch.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper()))
        {
            // The Observer contract requires onSubscribe before onError, so a no-op disposable is
            // sent first.
            observer.onSubscribe(Disposable.empty());
            String message = "Expected to be called on the main thread but was " + Thread.currentThread().getName();
            observer.onError(new IllegalStateException(message));

            onMainThread = false;
        }
        else
        {
            onMainThread = true;
        }

        if (!onMainThread)
            return;

        ViewLayoutChangeObservable.LayoutChangeListener listener = new ViewLayoutChangeObservable.LayoutChangeListener(view, observer);
        // The listener reaches the observer through onSubscribe before it is registered on the view.
        observer.onSubscribe(listener);
        view.addOnLayoutChangeListener(listener);
    }

    /**
     * Bridges the view's layout callback to one observer for one subscription; its disposed state
     * comes from DisposableLayoutListener.
     */
    public static final class LayoutChangeListener extends DisposableLayoutListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            // Events are dropped once disposed, and also for any view other than the
            // subscribed one.
            if (!disposed.get() && Intrinsics.areEqual(view, v))
            {
                // Only real moves are forwarded: a pass with all four edges unchanged emits
                // nothing. For example, right 100→120 with the other edges unchanged emits one
                // event with right=120 and oldRight=100.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                {
                    observer.onNext(new ViewLayoutSizeChangeEvent(left, top, right, bottom,
                            oldLeft, oldTop, oldRight, oldBottom));
                }
            }
        }

        public final View view;
        public final Observer<? super ViewLayoutSizeChangeEvent> observer;

        public LayoutChangeListener(View view, Observer<? super ViewLayoutSizeChangeEvent> observer)
        {
            super();

            this.view = view;
            this.observer = observer;
        }
    }
}
