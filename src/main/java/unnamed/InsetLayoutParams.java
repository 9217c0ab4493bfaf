/*
 * insets is final and allocated once per params object, so callers update its fields in place
 * rather than replacing the Rect.
 */
package unnamed;

import android.graphics.Rect;
import android.view.ViewGroup;

/** Layout params that also carry the decoration insets around the child. */
public class InsetLayoutParams extends ViewGroup.MarginLayoutParams {
    public final Rect insets = new Rect();

    public InsetLayoutParams(int width, int height) {
        super(width, height);
    }
}
