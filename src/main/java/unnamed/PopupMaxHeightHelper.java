/*
 * Static pass-through to PopupWindow.getMaxAvailableHeight for the given anchor, vertical offset
 * and bottom-decoration flag.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupMaxHeightHelper {

    public static int computeMaxHeight(PopupWindow popupWindow, View anchor, int yOffset, boolean ignoreBottomDecorations) {
        return popupWindow.getMaxAvailableHeight(anchor, yOffset, ignoreBottomDecorations);
    }
}
