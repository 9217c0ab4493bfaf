package unnamed;

/**
 * Exposes the CollapsibleMenuItem bound to the implementer, readable and replaceable.
 */
public interface ItemDataHolder {
    CollapsibleMenuItem getItemData();

    void setItemData(CollapsibleMenuItem item);
}
