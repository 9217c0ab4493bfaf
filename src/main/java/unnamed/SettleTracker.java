/*
 * Coalesces settle requests: continueSettling may be called many times, but while a post is
 * outstanding it only updates the target. posted is never cleared here, so another post happens
 * only after something resets it, and nothing is posted until view is set.
 */
package unnamed;

import android.view.View;

/**
 * Keeps a side sheet settling towards {@code targetState}: each step reposts
 * {@code settleRunnable} on the sheet's next animation frame, at most once at a time.
 */
public class SettleTracker {
    public Object behavior;
    public View view;
    public Runnable settleRunnable;
    public int targetState;
    public boolean posted;

    public void continueSettling(int state) {
        // The target is updated even when no post is made, so the pending step uses the latest
        // state.
        targetState = state;
        if (view != null && !posted) {
            view.postOnAnimation(settleRunnable);
            posted = true;
        }
    }
}
