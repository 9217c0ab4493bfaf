/*
 * Records a transition target view's current left and top layout positions into two public fields.
 */
package unnamed;

import android.view.View;

import androidx.transition.TransitionValues;

/** Captures the position of a view. */
public final class ViewPosition {

  public int left;

  public int top;

  public void captureLocation(TransitionValues info) {
    final View view = info.view;

    left = view.getLeft();
    top = view.getTop();
    view.getRight();
    view.getBottom();
  }
}
