/*
 * Checks that alignOver constrains all four sides of a view in a ConstraintSet, either to a given
 * view or, in the call made with 2, to the parent. applyConstraints hands the lambda a set for the
 * layout. The resulting constraints are read back from each child's layout params.
 */
package app.quality;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.List;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    /**
     * Returns the start, top, end and bottom constraint targets, in that order.
     */
    static List<Integer> sides(View view) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        return asList(params.startToStart, params.topToTop, params.endToEnd, params.bottomToBottom);
    }

    @Test
    public void alignOverPinsAViewOverTheGivenViewOrOverTheParentWhenItIsDefaulted() {
        Application app = RuntimeEnvironment.getApplication();
        ConstraintLayout layout = new ConstraintLayout(app);
        View target = new View(app);
        View over = new View(app);
        View full = new View(app);
        layout.addView(target);
        layout.addView(over);
        layout.addView(full);

        ViewUtils.applyConstraints(layout, set -> {
            ViewUtils.alignOver(set, over, target, 0);
            ViewUtils.alignOver(set, full, target, 2);
            // The lambda implements a Kotlin function type that returns Unit, so Java code must
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        int id = target.getId();
        // These are read after applyConstraints returns, so by then the set has been applied to
        // the children.
        assertEquals(asList(id, id, id, id), sides(over));
        int parent = ConstraintSet.PARENT_ID;
        assertEquals(asList(parent, parent, parent, parent), sides(full));
    }
}
