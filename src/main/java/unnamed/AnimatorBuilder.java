/*
 * Base for the extended FAB's motions. Subclasses supply the spec id, build the animator, react to
 * its start, restore the layout, record the running animator and report whether the state is
 * unchanged. buildAnimator turns a MotionSpec into one AnimatorSet. SizeProperty lets the spec
 * animate layout size and padding, which have no built-in Property.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.Property;
import android.view.View;

import com.google.android.material.animation.MotionSpec;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A motion of an extended FAB: the spec it plays, the button, and the holder of its running
 * animator.
 */
public abstract class AnimatorBuilder {
    public final Context context;
    public final ExtendedFloatingActionButton fab;
    public final AnimationHolder holder;
    public MotionSpec motionSpec;
    public MotionSpec cachedMotionSpec;

    public AnimatorBuilder(ExtendedFloatingActionButton fab, AnimationHolder holder) {
        this.fab = fab;
        // Taken from the button, so it needs no separate argument.
        this.context = fab.getContext();
        this.holder = holder;
    }

    public abstract int getMotionSpecId();

    public abstract AnimatorSet createAnimator();

    public abstract void onAnimationStart();

    public abstract void restoreLayout();

    public abstract void setCurrentAnimator(Animator animator);

    public abstract boolean isStateUnchanged();

    /** Plays together the spec's animators of the button's opacity, scale, size and padding. */
    public AnimatorSet buildAnimator(MotionSpec spec) {
        List<Animator> animators = new ArrayList<>();
        // names and properties are parallel arrays, and "scale" appears twice so one spec entry
        // drives both SCALE_Y and SCALE_X.
        String[] names = {"opacity", "scale", "scale", "width", "height", "paddingStart", "paddingEnd"};
        Property[] properties = {View.ALPHA, View.SCALE_Y, View.SCALE_X, new SizeProperty(0), new SizeProperty(1), new SizeProperty(2), new SizeProperty(3)};
        for (int i = 0; i < names.length; i++) {
            // Names the spec lacks are skipped, and a spec with none of them yields an empty set.
            if (spec.hasPropertyValues(names[i])) {
                animators.add(spec.getAnimator(names[i], fab, properties[i]));
            }
        }
        AnimatorSet set = new AnimatorSet();
        // All the collected animators start at once.
        set.playTogether(animators);
        return set;
    }

    /** The layout width (0) or height (1), or the start (2) or end (3) padding of a view. */
    public static final class SizeProperty extends Property<View, Float> {
        public final int which;

        public SizeProperty(int which) {
            // Each instance gets a distinct name, "size0" to "size3".
            super(Float.class, "size" + which);
            this.which = which;
        }

        @Override
        public Float get(View view) {
            switch (which) {
                case 0:
                    // Returned as a float even for MATCH_PARENT (-1) or WRAP_CONTENT (-2).
                    return (float) view.getLayoutParams().width;
                case 1:
                    return (float) view.getLayoutParams().height;
                case 2:
                    return (float) view.getPaddingStart();
                // Also covers any which other than 0 to 2.
                default:
                    return (float) view.getPaddingEnd();
            }
        }

        @Override
        public void set(View view, Float value) {
            // intValue truncates toward zero, so 12.7 gives 12.
            int size = value.intValue();
            switch (which) {
                case 0:
                    view.getLayoutParams().width = size;
                    // Changing the params alone does not relayout the view, so a layout is
                    // requested.
                    view.requestLayout();
                    break;
                case 1:
                    view.getLayoutParams().height = size;
                    view.requestLayout();
                    break;
                case 2:
                    // The other three sides are read back from the view, so only the start padding
                    // changes.
                    view.setPaddingRelative(size, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
                    break;
                default:
                    view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), size, view.getPaddingBottom());
                    break;
            }
        }
    }
}
