/*
 * Forwards the popup window's dismiss event to the helper and holds no other state.
 */
package unnamed;

import android.widget.PopupWindow;

/** Tells a {@link MenuPopupHelper} that its popup was dismissed. */
public final class PopupListener implements PopupWindow.OnDismissListener {
    public final MenuPopupHelper helper;

    public PopupListener(MenuPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onDismiss() {
        helper.onDismiss();
    }
}
