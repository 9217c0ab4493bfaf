/*
 * Layout helper that copies a TextView's text direction heuristic onto a StaticLayout builder and
 * reports whether the view scrolls horizontally.
 */
package unnamed;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.widget.TextView;

public final class StaticLayoutTextHelper extends TextLayoutBase {
  @Override
  public void setTextDirection(StaticLayout.Builder layoutBuilder, TextView textView) {
    final TextDirectionHeuristic heuristic = textView.getTextDirectionHeuristic();
    layoutBuilder.setTextDirection(heuristic);
  }

  @Override
  public boolean isScrollable(TextView textView) {
    return textView.isHorizontallyScrollable();
  }
}
