/*
 * Value object holding a view's new and previous edges from one layout change, with field-by-field
 * equality, a matching hash and a readable string form.
 */
package app.view.layout;

public final class ViewLayoutSizeChangeEvent
{
    /**
     * New edges, in the order of the first four coordinates of View.OnLayoutChangeListener.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Edges before the change, in the same left, top, right, bottom order.
     */
    public final int oldLeft;
    public final int oldTop;
    public final int oldRight;
    public final int oldBottom;

    public ViewLayoutSizeChangeEvent(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.oldLeft = oldLeft;
        this.oldTop = oldTop;
        this.oldRight = oldRight;
        this.oldBottom = oldBottom;
    }

    public boolean equals(Object other) {
        // Identity gives true at once; otherwise all eight ints must match, so two events with the
        // same new bounds but different old bounds are unequal.
        return this != other
                ? (other instanceof ViewLayoutSizeChangeEvent
                && this.left == ((ViewLayoutSizeChangeEvent) other).left
                && this.top == ((ViewLayoutSizeChangeEvent) other).top
                && this.right == ((ViewLayoutSizeChangeEvent) other).right
                && this.bottom == ((ViewLayoutSizeChangeEvent) other).bottom
                && this.oldLeft == ((ViewLayoutSizeChangeEvent) other).oldLeft
                && this.oldTop == ((ViewLayoutSizeChangeEvent) other).oldTop
                && this.oldRight == ((ViewLayoutSizeChangeEvent) other).oldRight
                && this.oldBottom == ((ViewLayoutSizeChangeEvent) other).oldBottom)
                : true;
    }

    public int hashCode() {
        // Folds the eight ints in declaration order with multiplier 31, and int overflow wraps.
        // For example, if only oldRight=1 and oldBottom=2 are nonzero, the result is 1*31+2=33.
        int result = this.left;
        result = result * 31 + this.top;
        result = result * 31 + this.right;
        result = result * 31 + this.bottom;
        result = result * 31 + this.oldLeft;
        result = result * 31 + this.oldTop;
        result = result * 31 + this.oldRight;
        result = result * 31 + this.oldBottom;
        
        return result;
    }

    public String toString() {
        // Produces text in the form ViewLayoutSizeChangeEvent(left=0, top=0, right=100, bottom=50,
        // oldLeft=0, …, oldBottom=50), with every field in declaration order.
        StringBuilder builder = (new StringBuilder()).append("ViewLayoutSizeChangeEvent(left=").append(this.left).append(", top=").append(this.top).append(", right=").append(this.right).append(", bottom=").append(this.bottom).append(", oldLeft=").append(this.oldLeft).append(", oldTop=").append(this.oldTop).append(", oldRight=").append(this.oldRight).append(", oldBottom=");
        
        return builder.append(this.oldBottom).append(")").toString();
    }
}
