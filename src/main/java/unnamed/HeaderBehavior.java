/*
 * An abstract CoordinatorLayout behavior. Subclasses decide how an offset is applied to the child
 * and what happens after a fling; scroller stays null until it is assigned.
 */
package unnamed;

import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** A behavior that moves its child vertically, and flings it with {@link #scroller}. */
public abstract class HeaderBehavior extends CoordinatorLayout.Behavior<View> {
    public OverScroller scroller;

    public abstract int setHeaderTopBottomOffset(CoordinatorLayout parent, View child, int newOffset);

    /** Called once a fling has come to rest. */
    public abstract void onFlingFinished(CoordinatorLayout parent, View child);
}
