/*
 * A single-method interface, so a lambda can map each menu item to the one listeners receive.
 */
package unnamed;

import android.view.MenuItem;

/** Gives the item that listeners see for a given menu item. */
public interface MenuItemWrapper {
    MenuItem resolve(MenuItem item);
}
