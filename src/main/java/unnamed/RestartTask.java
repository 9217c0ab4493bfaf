package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;

// Resets the owner's transient state, then reschedules delayed callbacks for tasks in state 2
// that are still flagged for a retry.
public final class RestartTask implements Runnable {

    /**
     * clearExtra decides whether extraEntries and extraKeys are also emptied. mode is passed
     * through when pending requests are removed from the scheduler.
     */
    public final boolean clearExtra;
    public final ProgressListenerStub owner;
    public final int mode;
    public final long delay;

    public RestartTask(ProgressListenerStub owner, long delay, boolean clearExtra, int mode) {
        this.owner = owner;
        this.clearExtra = clearExtra;
        this.mode = mode;
        this.delay = delay;
    }

    @Override
    public final void run() {
        owner.activeEntries.clear();
        owner.currentItem = null;
        owner.loading = false;
        owner.loaded = false;
        owner.finished = false;
        // Incremented once per run, so each reset produces a new generation value.
        owner.generation++;
        owner.lastItem = null;
        owner.lastTime = -1L;
        owner.changed = false;
        owner.queuedEntries.clear();
        if (clearExtra) {
            owner.extraEntries.clear();
            owner.extraKeys.clear();
        }
        // The requests are copied out before the map is cleared, then removed from the scheduler
        // in one call with this task's mode. An empty map skips that call.
        if (!owner.pendingEntries.isEmpty()) {
            ArrayList requests =
                    new ArrayList<>(owner.pendingEntries.size());
            for (PendingRequest entry : (Collection<PendingRequest>) owner.pendingEntries.values()) {
                requests.add(entry.request);
            }
            owner.pendingEntries.clear();
            DownloadScheduler scheduler = owner.scheduler;
            scheduler.removeTasks(requests, mode);
        }
        owner.doneEntries.clear();

        DownloadScheduler scheduler = owner.scheduler;
        ArrayList<DownloadTask> retryCandidates = null;
        // Tasks are updated while holding taskLock. Callbacks are posted only after the lock is
        // released.
        synchronized (scheduler.taskLock) {
            long now = SystemClock.uptimeMillis();
            ArrayList<DownloadTask> tasks = scheduler.tasks;
            for (int i = 0, n = tasks.size(); i < n; i++) {
                DownloadTask task = tasks.get(i);
                if (task.state != 2 || !task.retryPending) {
                    continue;
                }
                // Clearing the flag means each retryPending flag leads to one reschedule.
                task.retryPending = false;
                if (task.isCancelAction() || (task.errorCode == 14 && task.errorHandled)) {
                    // no-op
                } else {
                    scheduler.markPending(task);
                }
                Result lastResult = task.lastResult;
                // The delay comes from the last result, else from the scheduler. It is capped by
                // the time left until retryAt and is never negative. Example: a delay of 5000 with
                // retryAt 2000 ms away gives 2000; a retryAt already passed gives 0.
                long retryDelay = lastResult != null ? lastResult.retryDelay : 0L;
                if (retryDelay <= 0L) {
                    retryDelay = scheduler.getRetryDelay(task);
                }
                long remaining = task.retryAt - now;
                task.retryDelay = Math.min(retryDelay, Math.max(0L, remaining));
                task.retryCallback = new ProgressCallback(scheduler, 7, task);
                if (retryCandidates == null) {
                    retryCandidates = new ArrayList<>(2);
                }
                retryCandidates.add(task);
            }
            scheduler.updateState();
        }
        if (retryCandidates != null) {
            for (int i = 0, n = retryCandidates.size(); i < n; i++) {
                DownloadTask task = retryCandidates.get(i);
                scheduler.env.mainHandler.postDelayed(task.retryCallback, task.retryDelay);
            }
        }
    }
}
