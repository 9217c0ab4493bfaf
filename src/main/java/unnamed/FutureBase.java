/*
 * All three fields are volatile, so a write on one thread is seen by other threads without a lock.
 */
package unnamed;

/** A future's value, listener state and waiter list, updated through a {@link QueueSynchronizer}. */
public class FutureBase {
    public volatile Object item;
    public volatile SyncState state;
    public volatile QueueNode head;
}
