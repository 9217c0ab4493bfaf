/*
 * Builds the expand or collapse size animation of an ExtendedFloatingActionButton, chosen by the
 * extended flag. createAnimator takes a MotionSpec and overwrites its width, height, padding and
 * label-opacity values. These run from the button's current metrics to the SizeSpec targets before
 * buildAnimator runs. The other overrides cancel any earlier animator and keep the label on one
 * line during the resize. They also write the target layout size and clear the holder's animator
 * when the layout is restored.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.material.animation.MotionSpec;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import idm.internet.download.manager.sdk.demo.R;

public final class ExtendedFabAnimator extends AnimatorBuilder {
    public final boolean extended;
    public final ExtendedFloatingActionButton button;
    public final SizeSpec sizes;

    public ExtendedFabAnimator(ExtendedFloatingActionButton button, AnimationHolder holder, SizeSpec sizes, boolean extended) {
        super(button, holder);
        this.button = button;
        this.sizes = sizes;
        this.extended = extended;
    }

    @Override
    public final int getMotionSpecId() {
        return this.extended
                ? R.animator.mtrl_extended_fab_change_size_expand_motion_spec
                : R.animator.mtrl_extended_fab_change_size_collapse_motion_spec;
    }

    @Override
    public final AnimatorSet createAnimator() {
        MotionSpec spec = this.motionSpec;
        if (spec == null) {
            // A spec set on the builder wins. Otherwise the resource spec is loaded once and
            // reused, so each call must rewrite every animated value, because the cached object
            // keeps the previous call's numbers.
            if (cachedMotionSpec == null) {
                cachedMotionSpec = MotionSpec.createFromResource(this.context, this.getMotionSpecId());
            }
            spec = cachedMotionSpec;
        }
        PropertyValuesHolder[] values;
        if (spec.hasPropertyValues("width")) {
            values = spec.getPropertyValues("width");
            // Only the first holder of each property is retargeted. It starts from the button's
            // current width, so an interrupted resize continues from where it stopped.
            values[0].setFloatValues(this.button.getWidth(), this.sizes.getTargetWidth());
            spec.setPropertyValues("width", values);
        }
        if (spec.hasPropertyValues("height")) {
            values = spec.getPropertyValues("height");
            values[0].setFloatValues(this.button.getHeight(), this.sizes.getTargetHeight());
            spec.setPropertyValues("height", values);
        }
        if (spec.hasPropertyValues("paddingStart")) {
            values = spec.getPropertyValues("paddingStart");
            values[0].setFloatValues(this.button.getPaddingStart(), this.sizes.getStartPadding());
            spec.setPropertyValues("paddingStart", values);
        }
        if (spec.hasPropertyValues("paddingEnd")) {
            values = spec.getPropertyValues("paddingEnd");
            values[0].setFloatValues(this.button.getPaddingEnd(), this.sizes.getEndPadding());
            spec.setPropertyValues("paddingEnd", values);
        }
        if (spec.hasPropertyValues("labelOpacity")) {
            values = spec.getPropertyValues("labelOpacity");
            // Expanding gives setFloatValues(0, 1), fading the label in; collapsing gives
            // setFloatValues(1, 0), fading it out.
            float start = 1.0f;
            float end = this.extended ? 0.0f : 1.0f;
            if (!this.extended) {
                start = 0.0f;
            }
            values[0].setFloatValues(end, start);
            spec.setPropertyValues("labelOpacity", values);
        }
        return this.buildAnimator(spec);
    }

    @Override
    public final void onAnimationStart() {
        ExtendedFloatingActionButton b = this.button;
        ViewGroup.LayoutParams params = b.getLayoutParams();
        // A null params object returns before the padding and text-colour steps as well.
        if (params == null) {
            return;
        }
        params.width = this.sizes.getLayoutSize().width;
        params.height = this.sizes.getLayoutSize().height;
        if (this.extended) {
            // Restoring the original text colour needs the button's protected state, so it is left as is.
        } else if (b.getText() != null && b.getText() != "") {
            b.setTextColor(ColorStateList.valueOf(Color.TRANSPARENT));
        }
        b.setPaddingRelative(this.sizes.getStartPadding(), b.getPaddingTop(), this.sizes.getEndPadding(), b.getPaddingBottom());
        b.requestLayout();
    }

    @Override
    public final void restoreLayout() {
        // The holder is cleared before the params check, so it is released even when the button
        // has no layout params.
        holder.animator = null;
        ExtendedFloatingActionButton b = this.button;
        b.setHorizontallyScrolling(false);
        ViewGroup.LayoutParams params = b.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = this.sizes.getLayoutSize().width;
        params.height = this.sizes.getLayoutSize().height;
    }

    @Override
    public final void setCurrentAnimator(Animator animator) {
        AnimationHolder holder = this.holder;
        Animator currentAnimator = (Animator) holder.animator;
        // Cancelling the previous animator keeps two size changes from running at once on the same
        // button.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        holder.animator = animator;
        ExtendedFloatingActionButton b = this.button;
        // Horizontal scrolling keeps the label from wrapping while the width changes;
        // restoreLayout switches it off again.
        b.setHorizontallyScrolling(true);
    }

    @Override
    public final boolean isStateUnchanged() {
        ExtendedFloatingActionButton b = this.button;
        // True when the button already matches the target state, or when it has no icon or its
        // text is empty.
        return this.extended == b.isExtended() || b.getIcon() == null || TextUtils.isEmpty(b.getText());
    }
}
