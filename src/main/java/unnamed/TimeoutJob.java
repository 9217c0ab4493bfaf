/*
 * A runnable with two jobs. Kind 8 delivers a stored failure. Kind 7 ends a task's retry wait
 * under the scheduler's lock and then starts whatever became ready.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Kind 7: a task's retry time came (scheduleRetry). Kind 8: delivers the failure of a task that
 * found no host.
 */
public final class TimeoutJob implements Runnable {
    public final Object owner;
    public final int kind;
    public final DownloadTask task;
    public final Result result;

    public TimeoutJob(DownloadScheduler owner, int kind, DownloadTask task) {
        this.owner = owner;
        this.kind = kind;
        this.task = task;
        this.result = null;
    }

    /**
     * For kind 8, run reads only task and result, so this form needs no owner.
     */
    public TimeoutJob(int kind, DownloadTask task, Result result, boolean unused) {
        this.owner = null;
        this.kind = kind;
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        if (kind == 8) {
            task.notifyResult(result);
            return;
        }
        DownloadScheduler s = (DownloadScheduler) owner;
        ArrayList ready;
        synchronized (s.lock) {
            // A job that is no longer the task's timeout, or a task no longer in status 2, makes
            // this run stale, so it does nothing.
            if (task.timeout != this || task.lastStatus != 2) return;
            task.timeout = null;
            task.lastStatus = 0;
            task.waitingForChange = false;
            if (!task.isCancelAction() && (task.type != 14 || !task.hasErrors)) s.releaseSlot(task);
            ready = s.dispatchReady();
        }
        // Ready tasks are started only after the lock is released.
        s.executeAll(ready);
    }
}
