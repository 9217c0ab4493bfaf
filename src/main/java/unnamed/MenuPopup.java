/*
 * Collects popup settings through setters and builds a new AppCompat MenuPopupHelper on every
 * show. That helper gets the stored gravity, icon flag, callback and dismiss listener, and is
 * shown at the stored offsets. isShowing asks only the most recently built helper. Setters called
 * after show do not reach a popup that is already on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * A menu popup made by {@link MenuPopupHelper}. It keeps the settings it is given and shows the
 * menu through AppCompat's own popup helper; the modal flag and epicenter are kept but not used.
 */
public class MenuPopup {
    public final Context context;
    public final int popupStyleAttr;
    public final boolean overflowOnly;
    public MenuBuilder menu;
    public View anchorView;
    public PopupWindow.OnDismissListener onDismissListener;
    public MenuPresenter.Callback callback;
    public boolean forceShowIcon;
    public boolean modal;
    public int gravity;
    public int horizontalOffset;
    public int verticalOffset;
    public Rect epicenterBounds;
    /**
     * Null until the first show and replaced on every show, so isShowing reflects only the latest
     * popup.
     */
    public androidx.appcompat.view.menu.MenuPopupHelper shown;

    public MenuPopup(Context context, View anchorView, int popupStyleAttr, boolean overflowOnly) {
        this.context = context;
        this.anchorView = anchorView;
        this.popupStyleAttr = popupStyleAttr;
        this.overflowOnly = overflowOnly;
    }

    public void setMenu(MenuBuilder menu) {
        this.menu = menu;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setHorizontalOffset(int offset) {
        this.horizontalOffset = offset;
    }

    public void setVerticalOffset(int offset) {
        this.verticalOffset = offset;
    }

    public boolean isShowing() {
        // Returns false before any show, because shown is still null then.
        return shown != null && shown.isShowing();
    }

    public void show() {
        // Uses the menu and anchor as they are at this moment. anchorView comes from the
        // constructor or from the last setAnchorView call.
        shown = new androidx.appcompat.view.menu.MenuPopupHelper(context, menu, anchorView, overflowOnly, popupStyleAttr);
        shown.setGravity(gravity);
        shown.setForceShowIcon(forceShowIcon);
        shown.setPresenterCallback(callback);
        shown.setOnDismissListener(onDismissListener);
        // The offsets go in only here, so the last values set before show are the ones that apply.
        shown.show(horizontalOffset, verticalOffset);
    }
}
