package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Exposes the MenuItemImpl bound to the implementer, readable and replaceable.
 */
public interface ItemDataHolder {
    MenuItemImpl getItemData();

    void setItemData(MenuItemImpl item);
}
