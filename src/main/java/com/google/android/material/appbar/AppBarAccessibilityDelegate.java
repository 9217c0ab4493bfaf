/*
 * Exposes an app bar inside a coordinator layout to accessibility services as a scroll view that
 * can be collapsed or expanded. onInitializeAccessibilityNodeInfo decides which scroll actions to
 * offer. It weighs the bar's total scroll range, its children's scroll flags, the behavior's
 * current offset and whether the coordinator's scrolling sibling can still scroll up.
 * performAccessibilityAction carries those actions out by collapsing, expanding or pre-scrolling
 * through the behavior. Both methods find the sibling with scrollingChild, so the three fields
 * must belong to the same coordinator, behavior and bar.
 */
package com.google.android.material.appbar;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

/**
 * Accessibility delegate for the app bar. Which scroll actions it offers and handles depends on
 * the behavior's offset for the scrolling sibling compared with 0 and with the negated total scroll range.
 */
public final class AppBarAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Set once in the constructor and read on every node-info and action call.
     */
    public final AppBarLayout appBarLayout;
    public final AppBarLayout.BaseBehavior behavior;
    public final CoordinatorLayout coordinatorLayout;

    public AppBarAccessibilityDelegate(CoordinatorLayout coordinatorLayout, AppBarLayout.BaseBehavior behavior, AppBarLayout appBarLayout) {
        super();
        this.behavior = behavior;
        this.appBarLayout = appBarLayout;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The base node info is filled first, so the class name set next is not overwritten.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(ScrollView.class.getName());
        // A bar with no scroll range gets only the ScrollView class name and no actions.
        if(this.appBarLayout.getTotalScrollRange() != 0) {
            // Without a sibling that has a ScrollingViewBehavior, the node keeps the class name
            // but gets no actions.
            View scrollingChild = scrollingChild(this.coordinatorLayout);
            if(scrollingChild == null) {
                return;
            }

            int childCount = this.appBarLayout.getChildCount();
            // Scroll actions are offered only when a child has scroll flags.
            for(int i = 0; i < childCount; ++i) {
                // Only the first child with non-zero flags is examined, since every branch below
                // returns.
                if(((AppBarLayout.LayoutParams)this.appBarLayout.getChildAt(i).getLayoutParams()).getScrollFlags() != 0) {
                    // The forward action is offered unless that offset already equals the negated total
                    // scroll range.
                    if(this.behavior.getTopBottomOffsetForScrollingSibling() != -this.appBarLayout.getTotalScrollRange()) {
                        // For example, with a total range of 200, an offset of -200 means fully
                        // collapsed and no forward action is added, while an offset of -50 adds
                        // it.
                        info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                        info.setScrollable(true);
                    }

                    // An offset of 0 is fully expanded, so there is nothing to scroll backward to.
                    if(this.behavior.getTopBottomOffsetForScrollingSibling() == 0) {
                        return;
                    }

                    // If the scrolling child can still scroll up, the backward action needs a
                    // non-zero down pre-scroll range.
                    if(scrollingChild.canScrollVertically(-1)) {
                        // Negating does not change the test against zero; the backward action is
                        // offered only when that range is non-zero.
                        if(-this.appBarLayout.getDownNestedPreScrollRange() != 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                            info.setScrollable(true);
                        }
                        return;
                    }

                    // The sibling is already at its top, so only the bar remains to be expanded
                    // backward.
                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    info.setScrollable(true);
                    return;
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        if(action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD) {
            // Forward always collapses fully, whatever the current offset.
            this.appBarLayout.setExpanded(false);
            return true;
        }

        if(action != AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD) {
            // Every action except the two scroll actions goes to the base delegate.
            return super.performAccessibilityAction(host, action, args);
        }

        // When that offset is 0 the backward action does nothing and returns false.
        if(this.behavior.getTopBottomOffsetForScrollingSibling() != 0) {
            View scrollingChild = scrollingChild(this.coordinatorLayout);
            // When the sibling is at its top, expanding the bar fully is enough.
            if(!scrollingChild.canScrollVertically(-1)) {
                this.appBarLayout.setExpanded(true);
                return true;
            }

            // Negated so that a down pre-scroll range of 120 is passed as -120.
            int scrollBy = -this.appBarLayout.getDownNestedPreScrollRange();
            if(scrollBy != 0) {
                // The range is fed as a non-touch vertical pre-scroll of dy = scrollBy. The
                // consumed array is discarded.
                this.behavior.onNestedPreScroll(this.coordinatorLayout, this.appBarLayout, scrollingChild, 0, scrollBy, new int[]{0, 0}, ViewCompat.TYPE_NON_TOUCH);
                return true;
            }
        }

        // Also reached when the sibling can scroll up but the down pre-scroll range is 0.
        return false;
    }

    // The child of the coordinator that has a ScrollingViewBehavior (BaseBehavior's own lookup is private).
    private static View scrollingChild(CoordinatorLayout parent) {
        // Returns the first matching child in child order, or null when none has that behavior.
        for(int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if(((CoordinatorLayout.LayoutParams)child.getLayoutParams()).getBehavior() instanceof AppBarLayout.ScrollingViewBehavior) {
                return child;
            }
        }
        return null;
    }
}
