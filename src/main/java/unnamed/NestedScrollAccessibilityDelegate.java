package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

/**
 * With code 0 the NestedScrollView host gets scroll behaviour for accessibility. Any other code
 * keeps default handling, and the node is hidden from the user.
 */
public final class NestedScrollAccessibilityDelegate extends AccessibilityDelegateCompat {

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
                // Scrollable only when the scroll range is positive.
                event.setScrollable(theScrollView.getScrollRange() > 0);
                event.setScrollX(theScrollView.getScrollX());
                event.setScrollY(theScrollView.getScrollY());
                event.setMaxScrollX(theScrollView.getScrollX());
                event.setMaxScrollY(theScrollView.getScrollRange());
                break;
            }
            default:
                super.onInitializeAccessibilityEvent(host, event);
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfo info) {
        switch (this.code) {
            case 0: {
                this.delegate.onInitializeAccessibilityNodeInfo(host, info.info);
                NestedScrollView nestedScrollView = (NestedScrollView) host;
                info.setClassName(ScrollView.class.getName());
                // A disabled view, or one with nothing to scroll, exposes no scroll actions.
                if (nestedScrollView.isEnabled()) {
                    int scrollRange = nestedScrollView.getScrollRange();
                    if (scrollRange > 0) {
                        info.setScrollable();
                        // Up actions appear only away from the top and down actions only short of
                        // the range, so at scrollY 0 only the down actions appear.
                        if (nestedScrollView.getScrollY() > 0) {
                            info.addAction(ActionType.SCROLL_UP);
                            info.addAction(ActionType.PAGE_UP);
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            info.addAction(ActionType.SCROLL_DOWN);
                            info.addAction(ActionType.PAGE_DOWN);
                        }
                    }
                }
                break;
            }
            default: {
                AccessibilityNodeInfo infoObject = info.info;
                this.delegate.onInitializeAccessibilityNodeInfo(host, infoObject);
                infoObject.setVisibleToUser(false);
                break;
            }
        }
    }

    @Override
    public boolean performAccessibilityActionCompat(View host, int action, Bundle bundle) {
        switch (this.code) {
            case 0: {
                // Default handling comes first, and the scroll logic runs only if it did not
                // consume the action.
                if (super.performAccessibilityActionCompat(host, action, bundle)) {
                    return true;
                }
                NestedScrollView theScrollView = (NestedScrollView) host;
                if (!theScrollView.isEnabled()) {
                    return false;
                }
                int theHeight = theScrollView.getHeight();
                Rect scrollBounds = new Rect();
                if (theScrollView.getMatrix().isIdentity() && theScrollView.getGlobalVisibleRect(scrollBounds)) {
                    // Page by the visible height when the view is clipped.
                    theHeight = scrollBounds.height();
                }
                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    case android.R.id.accessibilityActionScrollDown: {
                        // A page is the visible height minus vertical padding, capped at the
                        // scroll range. Height 1000, padding 50+50 and scrollY 0 give 900, capped
                        // to 500 when the range is 500.
                        int targetScrollY = Math.min(theScrollView.getScrollY() + theHeight - theScrollView.getPaddingBottom() - theScrollView.getPaddingTop(), theScrollView.getScrollRange());
                        // Returns true only when the position would change, so at the limit the
                        // action reports false.
                        if (targetScrollY != theScrollView.getScrollY()) {
                            // The x argument is minus the current scrollX, and the y argument is
                            // the distance to targetScrollY.
                            theScrollView.u(0 - theScrollView.getScrollX(), targetScrollY - theScrollView.getScrollY(), true);
                            return true;
                        }
                        break;
                    }
                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    case android.R.id.accessibilityActionScrollUp: {
                        // Pages back by the same amount, floored at 0.
                        int targetScrollY = Math.max(theScrollView.getScrollY() - (theHeight - theScrollView.getPaddingBottom() - theScrollView.getPaddingTop()), 0);
                        if (targetScrollY != theScrollView.getScrollY()) {
                            theScrollView.u(0 - theScrollView.getScrollX(), targetScrollY - theScrollView.getScrollY(), true);
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
            default:
                return super.performAccessibilityActionCompat(host, action, bundle);
        }
    }
}
