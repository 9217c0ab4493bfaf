package com.google.android.material.appbar;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

/**
 * Accessibility delegate for the app bar. Which scroll actions it offers and handles depends on
 * the behavior's offset for the scrolling sibling compared with 0 and with the negated total scroll range.
 */
public final class b extends AccessibilityDelegateCompat {
    public final AppBarLayout d;
    public final AppBarLayout.BaseBehavior f;
    public final CoordinatorLayout e;

    public b(CoordinatorLayout coordinatorLayout, AppBarLayout.BaseBehavior behavior, AppBarLayout appBarLayout) {
        super();
        this.f = behavior;
        this.d = appBarLayout;
        this.e = coordinatorLayout;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(ScrollView.class.getName());
        // A bar with no scroll range gets only the ScrollView class name and no actions.
        if(this.d.getTotalScrollRange() != 0) {
            View scrollingChild = scrollingChild(this.e);
            if(scrollingChild == null) {
                return;
            }

            int childCount = this.d.getChildCount();
            // Scroll actions are offered only when a child has scroll flags.
            for(int i = 0; i < childCount; ++i) {
                // Only the first child with non-zero flags is examined, since every branch below
                // returns.
                if(((AppBarLayout.LayoutParams)this.d.getChildAt(i).getLayoutParams()).getScrollFlags() != 0) {
                    // The forward action is offered unless that offset already equals the negated total
                    // scroll range.
                    if(this.f.getTopBottomOffsetForScrollingSibling() != -this.d.getTotalScrollRange()) {
                        info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                        info.setScrollable(true);
                    }

                    if(this.f.getTopBottomOffsetForScrollingSibling() == 0) {
                        return;
                    }

                    // If the scrolling child can still scroll up, the backward action needs a
                    // non-zero down pre-scroll range.
                    if(scrollingChild.canScrollVertically(-1)) {
                        if(-this.d.getDownNestedPreScrollRange() != 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                            info.setScrollable(true);
                        }
                        return;
                    }

                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    info.setScrollable(true);
                    return;
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // 4096: scroll forward, 8192: scroll backward.
        if(action == 4096) {
            this.d.setExpanded(false);
            return true;
        }

        if(action != 8192) {
            return super.performAccessibilityAction(host, action, args);
        }

        // When that offset is 0 the backward action does nothing and returns false.
        if(this.f.getTopBottomOffsetForScrollingSibling() != 0) {
            View scrollingChild = scrollingChild(this.e);
            if(!scrollingChild.canScrollVertically(-1)) {
                this.d.setExpanded(true);
                return true;
            }

            // Negated so that a down pre-scroll range of 120 is passed as -120.
            int scrollBy = -this.d.getDownNestedPreScrollRange();
            if(scrollBy != 0) {
                this.f.onNestedPreScroll(this.e, this.d, scrollingChild, 0, scrollBy, new int[]{0, 0}, 1);
                return true;
            }
        }

        return false;
    }

    // The child of the coordinator that has a ScrollingViewBehavior (BaseBehavior's own lookup is private).
    private static View scrollingChild(CoordinatorLayout parent) {
        for(int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if(((CoordinatorLayout.LayoutParams)child.getLayoutParams()).getBehavior() instanceof AppBarLayout.ScrollingViewBehavior) {
                return child;
            }
        }
        return null;
    }
}
