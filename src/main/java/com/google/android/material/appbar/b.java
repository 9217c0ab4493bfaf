package com.google.android.material.appbar;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import unnamed.c0;
import unnamed.h0;
import unnamed.s;
import unnamed.y3;

/**
 * Accessibility delegate for the app bar. Which scroll actions it offers and handles depends on
 * f.y() compared with 0 and with the negated total scroll range.
 */
public final class b extends s {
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
    public final void d(View host, h0 info) {
        a.onInitializeAccessibilityNodeInfo(host, info.a);
        info.i(ScrollView.class.getName());
        // A bar with no scroll range gets only the ScrollView class name and no actions.
        if(this.d.getTotalScrollRange() != 0) {
            View scrollingChild = AppBarLayout.BaseBehavior.B(this.f, this.e);
            if(scrollingChild == null) {
                return;
            }

            int childCount = this.d.getChildCount();
            // Scroll actions are offered only when a child has scroll flags.
            for(int i = 0; i < childCount; ++i) {
                // Only the first child with non-zero flags is examined, since every branch below
                // returns.
                if(((y3)this.d.getChildAt(i).getLayoutParams()).a != 0) {
                    // The forward action is offered unless f.y() already equals the negated total
                    // scroll range.
                    if(this.f.y() != -this.d.getTotalScrollRange()) {
                        info.b(c0.f);
                        info.k();
                    }

                    if(this.f.y() == 0) {
                        return;
                    }

                    // If the scrolling child can still scroll up, the backward action needs a
                    // non-zero down pre-scroll range.
                    if(scrollingChild.canScrollVertically(-1)) {
                        if(-this.d.getDownNestedPreScrollRange() != 0) {
                            info.b(c0.g);
                            info.k();
                        }
                        return;
                    }

                    info.b(c0.g);
                    info.k();
                    return;
                }
            }
        }
    }

    @Override
    public final boolean g(View host, int action, Bundle args) {
        // 4096: scroll forward, 8192: scroll backward.
        if(action == 4096) {
            this.d.setExpanded(false);
            return true;
        }

        if(action != 8192) {
            return super.g(host, action, args);
        }

        // When f.y() is 0 the backward action does nothing and returns false.
        if(this.f.y() != 0) {
            View scrollingChild = AppBarLayout.BaseBehavior.B(this.f, this.e);
            if(!scrollingChild.canScrollVertically(-1)) {
                this.d.setExpanded(true);
                return true;
            }

            // Negated so that a down pre-scroll range of 120 is passed as -120.
            int scrollBy = -this.d.getDownNestedPreScrollRange();
            if(scrollBy != 0) {
                this.f.E(this.e, this.d, scrollingChild, scrollBy, new int[]{0, 0});
                return true;
            }
        }

        return false;
    }
}
