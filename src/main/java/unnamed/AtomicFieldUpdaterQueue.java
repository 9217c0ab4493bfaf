/*
 * Carries out the queue synchronizer's field operations through five AtomicReferenceFieldUpdater
 * instances given to the constructor: one each for a node's thread and next link, and one each for
 * a queue's head, state and item. Node writes use lazySet, an ordered store without a full fence.
 * Head, state and item changes go through compare-and-set loops that report whether the swap
 * happened.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldUpdaterQueue extends QueueSynchronizer {
    public final AtomicReferenceFieldUpdater nextField;
    public final AtomicReferenceFieldUpdater stateField;
    public final AtomicReferenceFieldUpdater headField;
    public final AtomicReferenceFieldUpdater threadField;
    public final AtomicReferenceFieldUpdater itemField;

    @Override
    public final void setNext(QueueNode node, QueueNode next) {
        this.nextField.lazySet(node, next);
    }

    @Override
    public final void setThread(QueueNode node, Thread thread) {
        threadField.lazySet(node, thread);
    }

    @Override
    public final boolean casState(FutureBase queue, SyncState expectedState) {
        AtomicReferenceFieldUpdater atomic = this.stateField;
        // Moves state to IDLE only from expectedState. It retries while the field still holds
        // expectedState, and returns false as soon as another thread has put some other value
        // there.
        do {
            if (atomic.compareAndSet(queue, expectedState, SyncState.IDLE)) {
                return true;
            }
        } while (atomic.get(queue) == expectedState);
        return false;
    }

    @Override
    public final boolean casItem(FutureBase queue, Object from, Object to) {
        AtomicReferenceFieldUpdater atomic = this.itemField;
        // Same loop as casState: the swap from 'from' to 'to' is retried only while the item still
        // equals from, compared by reference.
        do {
            if (atomic.compareAndSet(queue, from, to)) {
                return true;
            }
        } while (atomic.get(queue) == from);
        return false;
    }

    @Override
    public final boolean casHead(FutureBase queue, QueueNode expectedHead, QueueNode newHead) {
        AtomicReferenceFieldUpdater atomic = this.headField;
        do {
            if (atomic.compareAndSet(queue, expectedHead, newHead)) {
                return true;
            }
        } while (atomic.get(queue) == expectedHead);
        return false;
    }

    public AtomicFieldUpdaterQueue(AtomicReferenceFieldUpdater threadField,
                                   AtomicReferenceFieldUpdater nextField,
                                   AtomicReferenceFieldUpdater headField,
                                   AtomicReferenceFieldUpdater stateField,
                                   AtomicReferenceFieldUpdater itemField) {
        this.threadField = threadField;
        this.nextField = nextField;
        this.headField = headField;
        this.stateField = stateField;
        this.itemField = itemField;
    }
}
