package app.view.layout;

import android.os.Looper;
import android.view.View;

import e.a.a.b.d_2;
import e.a.a.b.f_2;

import g.n.b.i_2;

import io.reactivex.rxjava3.disposables.RunnableDisposable;

/**
 * Emits a ViewLayoutSizeChangeEvent whenever the view's bounds change. Subscribe on the main
 * thread.
 */
public final class ViewLayoutChangeObservable extends d_2<ViewLayoutSizeChangeEvent>
{
    public final View view;

    public ViewLayoutChangeObservable(View view)
    {
        super();
        this.view = view;
    }

    @Override
    public void n(f_2<? super ViewLayoutSizeChangeEvent> observer)
    {
        boolean onMainThread;
        // Off the main thread, the observer gets a disposable and then an IllegalStateException,
        // and no listener is added to the view.
        if (!i_2.a(Looper.myLooper(), Looper.getMainLooper()))
        {
            observer.b(new RunnableDisposable(e.a.a.f.b.a_2.b));
            String message = "Expected to be called on the main thread but was " + Thread.currentThread().getName();
            observer.a(new IllegalStateException(message));

            onMainThread = false;
        }
        else
        {
            onMainThread = true;
        }

        if (!onMainThread)
            return;

        ViewLayoutChangeObservable.LayoutChangeListener listener = new ViewLayoutChangeObservable.LayoutChangeListener(view, observer);
        // The listener reaches the observer through b before it is registered on the view.
        observer.b(listener);
        view.addOnLayoutChangeListener(listener);
    }

    public static final class LayoutChangeListener extends e.a.a.a.b_2 implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            // Events are dropped once b.get() is true, and also for any view other than the
            // subscribed one.
            if (!b.get() && i_2.a(view, v))
            {
                // A layout pass that leaves all four bounds unchanged emits nothing.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                {
                    observer.f(new ViewLayoutSizeChangeEvent(left, top, right, bottom,
                            oldLeft, oldTop, oldRight, oldBottom));
                }
            }
        }

        public final View view;
        public final f_2<? super ViewLayoutSizeChangeEvent> observer;

        public LayoutChangeListener(View view, f_2<? super ViewLayoutSizeChangeEvent> observer)
        {
            super();

            this.view = view;
            this.observer = observer;
        }
    }
}
