/*
 * The volatile fields let other threads see a node's thread and next link without locking.
 */
package unnamed;

/** A thread waiting on a {@link FutureBase}, linked to the next waiter. */
public final class QueueNode {
    public volatile Thread thread;
    public volatile QueueNode next;
}
