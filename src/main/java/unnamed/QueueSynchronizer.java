package unnamed;

/** Atomic operations on the waiter nodes and state of a {@link FutureBase}. */
public abstract class QueueSynchronizer {
    public abstract void setNext(QueueNode node, QueueNode next);

    public abstract void setThread(QueueNode node, Thread thread);

    public abstract boolean casState(FutureBase future, SyncState expectedState);

    public abstract boolean casItem(FutureBase future, Object from, Object to);

    public abstract boolean casHead(FutureBase future, QueueNode expectedHead, QueueNode newHead);
}
