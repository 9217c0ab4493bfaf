/*
 * Adds nothing to MenuPopup but a constructor that passes the context, anchor, popup style
 * attribute and overflow flag straight through.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/** The single-level menu popup, used on smaller screens. */
public final class StandardMenuPopup extends MenuPopup {
    public StandardMenuPopup(Context context, View anchorView, int popupStyleAttr, boolean overflowOnly) {
        super(context, anchorView, popupStyleAttr, overflowOnly);
    }
}
