/*
 * One-shot global layout listener: on the first layout pass after it is registered, it unregisters
 * itself from the view's tree observer and then runs the given action.
 */
package app.view.layout;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GlobalLayoutOnce implements ViewTreeObserver.OnGlobalLayoutListener {
    // one-shot: stop listening, then run the action
    @Override
    public void onGlobalLayout() {
        // Removal comes before the action, so an action that triggers another layout pass does not
        // re-enter this listener.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        this.action.invoke();
    }

    public GlobalLayoutOnce(View view, Function0<Unit> action) {
        super();
        this.view = view;
        this.action = action;
    }

    public final View view;
    public final Function0<Unit> action;
}
