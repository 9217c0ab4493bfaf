/*
 * Runnable that empties the ListenerStub's queue when it runs; the stored kind does not change
 * what run does.
 */
package unnamed;

/** Drains a ListenerStub's queue on its executor. */
public final class NotifyTask implements Runnable {
    public final ListenerStub queue;
    public final int kind;

    public NotifyTask(ListenerStub queue, int kind) {
        this.queue = queue;
        this.kind = kind;
    }

    @Override
    public final void run() {
        queue.drainQueue();
    }
}
