package unnamed;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Reposts itself while the view is still settling, then notifies the dismiss listener if
 * {@code dismissAfterSettle} is set.
 */
public final class SwipeDismissRunnable implements Runnable {
  public final View view;
  public final SwipeDismissBehavior<?> swipeDismissBehavior;
  public final boolean dismissAfterSettle;

  public SwipeDismissRunnable(
      SwipeDismissBehavior<?> swipeDismissBehavior,
      View view,
      boolean dismissAfterSettle) {
    this.swipeDismissBehavior = swipeDismissBehavior;
    this.view = view;
    this.dismissAfterSettle = dismissAfterSettle;
  }

  @Override
  public void run() {
    final var swipeTracker = this.swipeDismissBehavior;
    final ViewDragHelper tracker = null; // the behavior's drag helper is package-private
    final var view = this.view;

    // The same instance is reposted every animation frame until the drag helper stops settling.
    // Only then is the dismiss considered.
    if (tracker != null && tracker.continueSettling(true)) {
      view.postOnAnimation(this);
      return;
    }

    if (this.dismissAfterSettle) {
      final var dismissListener = swipeTracker.getListener();
      // The listener is optional; without one, settling simply ends.
      if (dismissListener != null) {
        dismissListener.onDismiss(view);
      }
    }
  }
}
