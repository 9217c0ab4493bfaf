package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

/** Holds a badge and attaches it to an anchor view inside a parent. */
public class ViewUtilsHelper {
    public Object anchor;

    public static void attach(Object badge, View anchorView, View parent) {
        BadgeUtils.attachBadgeDrawable((BadgeDrawable) badge, anchorView, (FrameLayout) parent);
    }
}
