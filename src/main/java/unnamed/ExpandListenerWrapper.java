/*
 * Forwards a menu item's action-view expand and collapse events to a wrapped listener. The item is
 * first passed through menuItemWrapper.resolve, so the listener receives the resolved item, and
 * the listener's return value is passed back unchanged.
 */
package unnamed;

import android.view.MenuItem;

public final class ExpandListenerWrapper implements MenuItem.OnActionExpandListener {
    public final MenuItem.OnActionExpandListener listener;
    public final MenuItemWrapper menuItemWrapper;

    public ExpandListenerWrapper(MenuItemWrapper menuItemWrapper, MenuItem.OnActionExpandListener listener) {
        this.menuItemWrapper = menuItemWrapper;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        return this.listener.onMenuItemActionCollapse(this.menuItemWrapper.resolve(item));
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return this.listener.onMenuItemActionExpand(this.menuItemWrapper.resolve(item));
    }
}
