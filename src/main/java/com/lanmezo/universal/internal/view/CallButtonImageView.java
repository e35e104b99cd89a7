/*
 * An image button bound to one CallButton type that tints its drawable from an optional
 * ColorStateList. When its enabled state changes it shows or hides itself by driving its
 * LinearLayout weight, alpha and vertical translation together. The first enabled change is
 * applied at once and later changes are animated; animatorSet tracks which case applies. getWeight
 * and setWeight are kept so that ObjectAnimator can drive the "weight" property by name.
 */
package com.lanmezo.universal.internal.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.lanmezo.corporate.R;

public class CallButtonImageView extends AppCompatImageView {

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * Empty set shared by all instances, stored only as a marker that the first enabled change has
     * already passed.
     */
    public static final AnimatorSet NO_ANIMATION = new AnimatorSet();

    public CallButtonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton type;
    public ColorStateList colorStateList;
    public AnimatorSet animatorSet;

    /**
     * An enabled button sits at 0. A disabled one is moved twice the bar height away: upward when
     * its gravity is TOP, downward otherwise. For a bar height h this gives -2h or +2h.
     */
    public final float computeTranslationY(boolean enabled) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        final float height = getResources().getDimension(R.dimen.universal_call_button_bar_height);
        final float offset;
        final boolean topAligned = params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).gravity == Gravity.TOP;
        if (topAligned) {
            offset = -height;
        } else {
            offset = height;
        }
        return enabled ? 0 : 2 * offset;
    }

    /**
     * Re-applies the tint on every drawable state change, such as pressed, enabled or activated.
     * It uses 0 when no state in the list matches.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (colorStateList != null && colorStateList.isStateful()) {
            setColorFilter(colorStateList.getColorForState(getDrawableState(), 0));
        }
    }

    public CallButton getType() {
        return type;
    }

    @Keep
    public float getWeight() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Without LinearLayout params the weight is derived from enabled: 1 when enabled, 0 when
        // not.
        return params instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) params).weight : isEnabled() ? 1 : 0;
    }

    public void setColorFilter(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        if (colorStateList == null)
            super.setColorFilter((ColorFilter) null);
        else
            super.setColorFilter(colorStateList.getColorForState(getDrawableState(), 0));
    }

    /**
     * Focusable always follows enabled. A running animation is cancelled before a new one starts,
     * so the weight, alpha and translation animations never overlap.
     */
    @Override
    public void setEnabled(boolean enabled) {
        final boolean changed = enabled != isEnabled();
        super.setEnabled(enabled);
        super.setFocusable(enabled);
        if (changed) {
            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            // The first change is applied at once; later ones are animated
            if (animatorSet == null) {
                setWeight(enabled ? 1 : 0);
                setAlpha(enabled ? 1.0f : 0);
                setTranslationY(computeTranslationY(enabled));
            } else {
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(this, "weight", enabled ? 1 : 0),
                        ObjectAnimator.ofFloat(this, "alpha", enabled ? 1f : 0f),
                        ObjectAnimator.ofFloat(this, "translationY", computeTranslationY(enabled))
                );
                if (enabled) {
                    set.setInterpolator(OVERSHOOT_INTERPOLATOR);
                } else {
                    set.setInterpolator(ACCELERATE_INTERPOLATOR);
                }
                set.start();
                this.animatorSet = set;
            }
        }
        // This also runs when nothing changed. So a first setEnabled(true) on an already enabled
        // view still sets the marker, and the next setEnabled(false) is animated.
        if (animatorSet == null) {
            animatorSet = NO_ANIMATION;
        }
    }

    /**
     * The type must be non-null because its drawable is read at once.
     */
    public void setType(CallButton type) {
        this.type = type;
        setImageResource(type.drawable);
    }

    /**
     * Only LinearLayout params are changed, and only when the value differs. The parent is asked
     * to lay out again so the sibling buttons share the freed or claimed space.
     */
    @Keep
    public void setWeight(float weight) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
            if (linearLayoutParams.weight != weight) {
                linearLayoutParams.weight = weight;
                final ViewParent parent = getParent();
                if (parent != null)
                    parent.requestLayout();
            }
        }
    }
}
