/*
 * Acts on a navigation click by kind: only kind 2 does anything, and every other kind ignores the
 * click.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Click on a toolbar's navigation button. Kind 2 is "up": it finishes the activity.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // For kind 2, target must be an Activity, or the cast throws ClassCastException.
        if (kind == 2) {
            ((Activity) target).finish();
        }
    }
}
