/*
 * Abstract base for a button's background drawable; subclasses supply the corner radius and
 * recompute elevation from the shared ButtonState.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A button's shape drawable: its animated corner values, the button it belongs to, and its
 * elevation state.
 */
public abstract class ButtonDrawable extends Drawable {
    public float[] values;
    public ButtonHolder holder;
    public ButtonState state;

    public abstract float getCornerRadius();

    public abstract void refreshElevation();
}
