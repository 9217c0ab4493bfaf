/*
 * Declares the atomic operations a FutureBase needs to change its waiter list, state and item, and
 * leaves the compare-and-set mechanism to subclasses. The class also holds static sample arrays
 * for the lab screen.
 */
package unnamed;

/** Atomic operations on the waiter nodes and state of a {@link FutureBase}. */
public abstract class QueueSynchronizer {
    // The lab screen's sample data (another class shares this name): a batch reply's item codes
    // with their ids ("" = no id), and one fixture per code that LabActivity.name lists.
    public static final int[] sampleBatchCodes = {0, 1, 106, 112, 118};
    /**
     * Parallel to sampleBatchCodes: both arrays have five entries, and index i names the item with
     * code i.
     */
    public static final String[] sampleBatchNames = {"lab-1", "lab-2", "lab-3", "", ""};
    /**
     * Each code appears once, in ascending order, in three runs starting at 0, 100 and 200.
     */
    public static final int[] fixtureCodes = {0, 1, 2, 3, 100, 101, 102, 103, 104, 105, 106, 107,
            108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 200, 201, 202, 203, 204};

    public abstract void setNext(QueueNode node, QueueNode next);

    public abstract void setThread(QueueNode node, Thread thread);

    public abstract boolean casState(FutureBase future, SyncState expectedState);

    public abstract boolean casItem(FutureBase future, Object from, Object to);

    public abstract boolean casHead(FutureBase future, QueueNode expectedHead, QueueNode newHead);
}
