/*
 * Runnable that detaches a DisposableLayoutListener from its view;
 * DisposableLayoutListener.dispose schedules it on the main thread when dispose is called from
 * another thread.
 */
package app.ui.layout;

import app.view.layout.ViewLayoutChangeObservable;

public final class LayoutListenerRemover implements Runnable {

    public final DisposableLayoutListener listener;

    public LayoutListenerRemover(DisposableLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        final ViewLayoutChangeObservable.LayoutChangeListener instance = (ViewLayoutChangeObservable.LayoutChangeListener) listener;
        instance.view.removeOnLayoutChangeListener(instance);
    }
}
