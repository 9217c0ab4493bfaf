/*
 * Submenu-capable menu popup: it passes context, anchor, style and overflow flag to MenuPopup,
 * then sets the inherited menu field.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

/** The menu popup that opens submenus beside their parent, used on larger screens. */
public final class CascadingMenuPopup extends MenuPopup {
    public CascadingMenuPopup(Context context, MenuBuilder menu, View anchorView, int popupStyleAttr, boolean overflowOnly) {
        super(context, anchorView, popupStyleAttr, overflowOnly);
        this.menu = menu;
    }
}
