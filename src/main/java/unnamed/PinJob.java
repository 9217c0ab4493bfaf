/*
 * Adds or removes one subscriber in the ListenerStub's listener map and its dirty set, depending
 * on kind.
 */
package unnamed;

/** Kind 0 adds a subscriber to the listener state (it waits for the next full list); 1 removes it. */
public final class PinJob implements Runnable {
    public final ListenerStub queue;
    public final AccessStateUpdater subscriber;
    public final int kind;

    public PinJob(ListenerStub queue, AccessStateUpdater subscriber, int kind) {
        this.queue = queue;
        this.subscriber = subscriber;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            queue.listeners.put(subscriber, Boolean.TRUE);
            // The new subscriber is marked dirty so it is picked up, and ensureStart runs only
            // after both collections have been updated.
            queue.dirtyKeys.add(subscriber);
            queue.ensureStart();
        } else {
            // Any kind other than 0 removes the subscriber from both collections, so no pending
            // dirty mark stays behind for it.
            queue.listeners.remove(subscriber);
            queue.dirtyKeys.remove(subscriber);
        }
    }
}
