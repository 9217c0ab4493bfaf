/*
 * Sets or clears a view's tooltip text through TooltipCompat, and keeps static slots for a pending
 * helper and an active helper.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/** A view's tooltip before API 26, shown through AppCompat's tooltip support. */
public final class TooltipHelper {
    public static TooltipHelper pending;
    public static TooltipHelper active;
    public final View anchor;

    public TooltipHelper(View anchor, CharSequence text) {
        this.anchor = anchor;
        TooltipCompat.setTooltipText(anchor, text);
    }

    public static void setPending(TooltipHelper helper) {
        pending = helper;
    }

    public void hide() {
        TooltipCompat.setTooltipText(anchor, null);
        // The active slot is cleared only while it still holds this helper, so hiding an older
        // helper leaves a newer one in place.
        if (active == this) {
            active = null;
        }
    }
}
