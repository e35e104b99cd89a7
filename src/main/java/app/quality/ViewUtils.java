/*
 * Collects view and Rx helpers. filterPresent pairs PresentPredicate with OptionalUnwrapFunction
 * to drop empty OptionalValue items, and isInstantApp reads a build resource. The ConstraintLayout
 * helpers give views ids so a ConstraintSet can address them. applyConstraints assigns ids, clones
 * the layout's constraints, lets the caller edit the copy, for example through alignOver, and
 * applies it back. ensureViewId maps a null view to the parent id.
 */
package app.quality;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewGroupKt;

import app.rx.util.OptionalValue;

import com.lanmezo.uvc.R;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Only static members; the predicate and function objects are raw-typed singletons shared by every
 * filterPresent call.
 */
public final class ViewUtils {
    /**
     * Keeps only OptionalValue items with a non-null value, then unwraps them. The filter runs
     * first, so the unwrap never throws here.
     */
    public static final <T> Observable<T> filterPresent(Observable<OptionalValue<? extends T>> observable) {
        return observable.filter(PresentPredicate.INSTANCE).map(OptionalUnwrapFunction.INSTANCE);
    }

    public static final boolean isInstantApp(Context context) {
        // Read from a boolean resource, so the answer is fixed by the resources in the build.
        return context.getResources().getBoolean(R.bool.universal_isInstantApp);
    }

    /**
     * Every descendant gets an id first, because constraints address views by id. The layout's
     * constraints are cloned, edited by the consumer and applied back.
     */
    public static final void applyConstraints(ConstraintLayout layout, Function1<? super ConstraintSet, Unit> consumer) {
        ViewUtils.assignIds(layout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        consumer.invoke(constraintSet);
        constraintSet.applyTo(layout);
        // Drops any constraint set the layout still holds, so only the constraints just applied to
        // the children take effect, then requestLayout starts a new layout pass with them.
        layout.setConstraintSet(null);
        layout.requestLayout();
    }

    public static final void assignIds(ViewGroup group) {
        // The iterator walks direct children only; nesting is handled by the recursion below.
        Iterator<View> iterator = ViewGroupKt.iterator(group);
        while (iterator.hasNext()) {
            View child = iterator.next();
            // An existing id is kept, and only NO_ID views receive a generated one.
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
            // Recurses into nested groups, so all descendants get ids, not just direct children.
            if (child instanceof ViewGroup) {
                ViewUtils.assignIds((ViewGroup) child);
            }
        }
    }

    /**
     * Pins from to all four sides of to with zero margin, or of the parent when to is null.
     * ensureViewId(null) returns 0, which is ConstraintSet.PARENT_ID.
     */
    public static final void alignOver(ConstraintSet constraintSet, View from, View to, int mask) {
        // bit 2 marks `to` as defaulted, which is the parent
        if ((mask & 2) != 0) to = null;
        // Each side is connected to the same side of the target, start to start, top to top and so
        // on, so from covers to exactly rather than sitting beside it.
        constraintSet.connect(ensureViewId(from), ConstraintSet.START, ensureViewId(to), ConstraintSet.START, 0);
        constraintSet.connect(ensureViewId(from), ConstraintSet.TOP, ensureViewId(to), ConstraintSet.TOP, 0);
        constraintSet.connect(ensureViewId(from), ConstraintSet.END, ensureViewId(to), ConstraintSet.END, 0);
        constraintSet.connect(ensureViewId(from), ConstraintSet.BOTTOM, ensureViewId(to), ConstraintSet.BOTTOM, 0);
    }

    /**
     * Returns the view's id, generating one if it has none. A null view gives ConstraintSet.PARENT_ID.
     */
    public static final int ensureViewId(View view) {
        if (view != null) {
            // Same rule as assignIds: an id already set is never replaced.
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            return view.getId();
        }
        return ConstraintSet.PARENT_ID;
    }

    /**
     * Raw Predicate: test casts every item to OptionalValue, so any other item type throws
     * ClassCastException.
     */
    public static final class PresentPredicate<T> implements Predicate {
        public static final PresentPredicate INSTANCE = new PresentPredicate();

        @Override
        public final boolean test(Object obj) {
            return ((OptionalValue) obj).value != null;
        }
    }

    /**
     * Raw Function: apply returns the wrapped value as Object, and filterPresent's map gives it
     * the type T.
     */
    public static final class OptionalUnwrapFunction<T, R> implements Function {
        public static final OptionalUnwrapFunction INSTANCE = new OptionalUnwrapFunction();

        @Override
        public final Object apply(Object obj) {
            Object value = ((OptionalValue) obj).value;
            if (value == null) {
                // Reachable only when items bypass PresentPredicate.
                throw new NoSuchElementException("No value present");
            }
            return value;
        }
    }
}
