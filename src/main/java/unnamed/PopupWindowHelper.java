/*
 * Static pass-throughs that read and write a PopupWindow's overlap-anchor flag and window layout
 * type, calling the matching PopupWindow methods with no checks or caching.
 */
package unnamed;

import android.widget.PopupWindow;

public abstract class PopupWindowHelper {

    public static boolean isOverlapAnchor(PopupWindow popupWindow) {
        return popupWindow.getOverlapAnchor();
    }

    public static int getWindowLayoutType(PopupWindow popupWindow) {
        return popupWindow.getWindowLayoutType();
    }

    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
        popupWindow.setOverlapAnchor(overlapAnchor);
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        popupWindow.setWindowLayoutType(layoutType);
    }
}
