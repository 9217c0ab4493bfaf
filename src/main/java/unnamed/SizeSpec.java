/*
 * Implementations supply one state's width, height, start and end padding and layout size as one
 * set.
 */
package unnamed;

import android.view.ViewGroup;

/** The size and padding an extended FAB takes in one of its states. */
public interface SizeSpec {
    int getTargetWidth();

    int getTargetHeight();

    int getStartPadding();

    int getEndPadding();

    ViewGroup.LayoutParams getLayoutSize();
}
