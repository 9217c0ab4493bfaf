/*
 * Tracks one outstanding list read: the task it belongs to, its id, the version it started from,
 * and a running list and count.
 */
package unnamed;

import java.util.ArrayList;

/** A list read the host answers through the listener stream (commands 4 and 5 with its id). */
public final class PendingRequest {
    public final DownloadTask task;
    public final long id;
    public final long baseVersion;
    /**
     * A raw ArrayList, so the compiler does not check the element type.
     */
    public final ArrayList items = new ArrayList();
    public int count;
    /** Folder of a guided add's folder step. */
    public String folder;

    public PendingRequest(DownloadTask task, long id, long baseVersion) {
        this.task = task;
        this.id = id;
        this.baseVersion = baseVersion;
    }
}
