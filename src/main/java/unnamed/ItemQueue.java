/*
 * Two separate lists, each final and created once, so holders of this object always see the same
 * list instances.
 */
package unnamed;

import java.util.ArrayList;

/** Items waiting to be applied, and the items queued to run. */
public class ItemQueue {
    public final ArrayList<PendingItem> items = new ArrayList<>();
    public final ArrayList<PendingItem> queued = new ArrayList<>();
}
