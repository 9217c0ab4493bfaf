/*
 * Accessibility delegate whose behavior depends on code. With 0, a NestedScrollView host reports
 * itself as a ScrollView with its scroll position and range, offers scroll and page actions only
 * toward a side it can still move to, and carries out forward and backward actions by one visible
 * page. Any other code uses the default handling, except that the node is marked invisible to the
 * user. scrollRange works out the range from the first child.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.widget.NestedScrollView;

public final class NestedScrollAccessibilityDelegate extends AccessibilityDelegateCompat {

    /**
     * Only 0 has special behavior, and for 0 the host must be a NestedScrollView because it is
     * cast.
     */
    public final int code;

    public NestedScrollAccessibilityDelegate(int code) {
        super();

        this.code = code;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        switch (code) {
            case 0: {
                super.onInitializeAccessibilityEvent(host, event);
                NestedScrollView theScrollView = (NestedScrollView) host;
                event.setClassName(ScrollView.class.getName());
                // Scrollable only when the content is taller than the padded viewport.
                event.setScrollable(scrollRange(theScrollView) > 0);
                event.setScrollX(theScrollView.getScrollX());
                event.setScrollY(theScrollView.getScrollY());
                event.setMaxScrollX(theScrollView.getScrollX());
                event.setMaxScrollY(scrollRange(theScrollView));
                break;
            }
            default:
                super.onInitializeAccessibilityEvent(host, event);
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        switch (this.code) {
            case 0: {
                // The default info is filled in first, and the class name and actions are layered
                // on top.
                this.delegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                NestedScrollView nestedScrollView = (NestedScrollView) host;
                info.setClassName(ScrollView.class.getName());
                if (nestedScrollView.isEnabled()) {
                    int scrollRange = scrollRange(nestedScrollView);
                    if (scrollRange > 0) {
                        info.setScrollable(true);
                        // Example: scrollY 0 with a range of 500 offers only the down actions. At
                        // scrollY 500, only the up actions are offered.
                        if (nestedScrollView.getScrollY() > 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                            info.addAction(AccessibilityActionCompat.ACTION_PAGE_UP);
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                            info.addAction(AccessibilityActionCompat.ACTION_PAGE_DOWN);
                        }
                    }
                }
                break;
            }
            default: {
                AccessibilityNodeInfo infoObject = info.unwrap();
                this.delegate.onInitializeAccessibilityNodeInfo(host, infoObject);
                // For every code other than 0 the node is hidden.
                infoObject.setVisibleToUser(false);
                break;
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle bundle) {
        switch (this.code) {
            case 0: {
                // The default handling gets the first chance, and the manual scroll runs only if
                // it declines.
                if (super.performAccessibilityAction(host, action, bundle)) {
                    return true;
                }
                NestedScrollView theScrollView = (NestedScrollView) host;
                if (!theScrollView.isEnabled()) {
                    return false;
                }
                int theHeight = theScrollView.getHeight();
                Rect scrollBounds = new Rect();
                // The visible rect is used only when the view has no transform, because the global
                // rect is not mapped back through one.
                if (theScrollView.getMatrix().isIdentity() && theScrollView.getGlobalVisibleRect(scrollBounds)) {
                    // Page by the visible height when the view is clipped.
                    theHeight = scrollBounds.height();
                }
                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    case android.R.id.accessibilityActionScrollDown: {
                        // Pages by the visible height less the vertical padding, clamped to the
                        // range. For example, scrollY 100, height 600 and padding 20 + 30 give
                        // 650, which becomes 400 if the range is 400. When the view is already at
                        // the target the action reports false.
                        int targetScrollY = Math.min(theScrollView.getScrollY() + theHeight - theScrollView.getPaddingBottom() - theScrollView.getPaddingTop(), scrollRange(theScrollView));
                        if (targetScrollY != theScrollView.getScrollY()) {
                            // Passing -scrollX also returns the horizontal scroll to 0.
                            theScrollView.smoothScrollBy(0 - theScrollView.getScrollX(), targetScrollY - theScrollView.getScrollY());
                            return true;
                        }
                        break;
                    }
                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    case android.R.id.accessibilityActionScrollUp: {
                        // Backward paging stops at the top and never goes below 0.
                        int targetScrollY = Math.max(theScrollView.getScrollY() - (theHeight - theScrollView.getPaddingBottom() - theScrollView.getPaddingTop()), 0);
                        if (targetScrollY != theScrollView.getScrollY()) {
                            theScrollView.smoothScrollBy(0 - theScrollView.getScrollX(), targetScrollY - theScrollView.getScrollY());
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
            default:
                return super.performAccessibilityAction(host, action, bundle);
        }
    }

    /** How far the view can scroll: its child's height with margins, less the padded height (NestedScrollView's own is package-private). */
    private static int scrollRange(NestedScrollView view) {
        // With no child there is nothing to scroll.
        if (view.getChildCount() == 0) {
            return 0;
        }
        View child = view.getChildAt(0);
        NestedScrollView.LayoutParams lp = (NestedScrollView.LayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        int parentSpace = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // Example: a 1000 px child with margins 10 + 10, in a 600 px view padded 20 + 20, gives
        // 1020 - 560 = 460. The result is never negative.
        return Math.max(0, childSize - parentSpace);
    }
}
