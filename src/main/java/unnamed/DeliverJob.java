/*
 * Runnable that delivers results by kind: kind 9 reports a resolved package's code to an
 * ActivityLoadCallback, and any other kind hands one Result to each task in a list through the
 * scheduler.
 */
package unnamed;

import java.util.ArrayList;

/** Kind 4: delivers one result to a list of tasks. Kind 9: a guided request found no host. */
public final class DeliverJob implements Runnable {
    public final Object owner;
    public final Object target;
    public final Object value;
    public final int kind;

    public DeliverJob(Object owner, Object target, Object value, int kind) {
        this.owner = owner;
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 9 casts owner and value differently and returns without touching target.
        if (kind == 9) {
            ((ActivityLoadCallback) owner).onComplete(Result.fromCode(((ResolvedPackage) value).code));
            return;
        }
        DownloadScheduler s = (DownloadScheduler) owner;
        // Every other kind treats target as a list of tasks and gives each the same Result, in
        // list order.
        for (Object task : (ArrayList) target) s.deliver((DownloadTask) task, (Result) value);
    }
}
