/*
 * Runs one step for a pending item. Phase 0 applies the item's state to its owner's view, but only
 * if the item is still in items. Any other phase removes the item from items and queued.
 */
package unnamed;

public final class ItemQueueTask implements Runnable {
public final int phase;
public final ItemQueue queue;
public final PendingItem pendingItem;

public ItemQueueTask(ItemQueue queue, PendingItem pendingItem, int phase) {
this.phase = phase;
this.queue = queue;
this.pendingItem = pendingItem;
}

@Override
public void run() {
final int phase = this.phase;
final PendingItem pendingItem = this.pendingItem;
final ItemQueue queue = this.queue;
switch (phase) {
default:
queue.items.remove(pendingItem);
queue.queued.remove(pendingItem);
break;

case 0:
if (queue.items.contains(pendingItem)) {
GuidanceTable.apply(pendingItem.owner.view, pendingItem.state);
}
break;
}
}
}
