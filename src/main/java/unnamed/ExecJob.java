/*
 * Runs on an executor thread. It reads the scheduler's current service under the scheduler's lock,
 * executes the task with that service, and always reports back through onComplete with either a
 * result or the thrown error.
 */
package unnamed;

/** Runs one dispatched task's call on an executor and hands the answer back to its scheduler. */
public final class ExecJob implements Runnable {
    public final DownloadScheduler scheduler;
    public final int kind;
    public final DownloadTask task;

    public ExecJob(DownloadScheduler scheduler, int kind, DownloadTask task) {
        this.scheduler = scheduler;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        DownloadScheduler s = scheduler;
        idm.internet.download.manager.sdk.IOneDmService service;
        // Only the read of the service is guarded. The remote call runs after the lock is
        // released, so a slow call does not hold the lock.
        synchronized (s.lock) {
            service = s.service;
        }
        Result result = null;
        Throwable error = null;
        try {
            // A session that ended since dispatch counts as a lost binder.
            if (service == null) throw new android.os.DeadObjectException();
            result = task.execute(service, s.env.context);
        } catch (Throwable t) {
            error = t;
        }
        s.onComplete(task, result, error);
    }
}
