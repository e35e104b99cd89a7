/*
 * Checks that the observable wraps a view's layout-change listener. It emits one event per size
 * change. Once disposed, it removes its listener on the main thread, even when disposal happens on
 * another thread.
 */
package app.view.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import io.reactivex.rxjava3.observers.TestObserver;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewLayoutChangeObservableTest {

    /**
     * Every listener the view was asked to remove.
     */
    private final List<View.OnLayoutChangeListener> removed = new ArrayList<>();
    /**
     * A view that records each listener removal before passing it on to the platform.
     */
    private final View view = new View(RuntimeEnvironment.getApplication()) {
        @Override
        public void removeOnLayoutChangeListener(OnLayoutChangeListener listener) {
            removed.add(listener);
            super.removeOnLayoutChangeListener(listener);
        }
    };

    @Test
    public void emitsSizeChangesUntilDisposed() {
        TestObserver<ViewLayoutSizeChangeEvent> events = new ViewLayoutChangeObservable(view).test();

        view.layout(0, 0, 10, 20);
        // Laying out the same bounds again changes nothing, so it adds no event.
        view.layout(0, 0, 10, 20);
        events.dispose();
        // After disposal, later layouts emit nothing, so the single asserted event is the first
        // one.
        view.layout(0, 0, 30, 40);

        events.assertValue(new ViewLayoutSizeChangeEvent(0, 0, 10, 20, 0, 0, 0, 0));
    }

    @Test
    public void disposingOffTheMainThreadRemovesTheListenerOnIt() throws InterruptedException {
        TestObserver<ViewLayoutSizeChangeEvent> events = new ViewLayoutChangeObservable(view).test();

        Thread other = new Thread(events::dispose);
        other.start();
        other.join();
        // Disposing on another thread hands the removal to the main looper, so it happens only
        // once that looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, removed.size());
    }
}
