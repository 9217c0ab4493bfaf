package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;

// Resets the owner's transient state, then reschedules delayed callbacks for tasks in state 2
// that are still flagged for a retry.
public final class RestartTask implements Runnable {

    /**
     * clearExtra decides whether deferredEvents and dirtyKeys are also emptied. mode is passed
     * through when pending requests are removed from the scheduler.
     */
    public final boolean clearExtra;
    public final ListenerStub owner;
    public final int mode;
    public final long sequence;

    public RestartTask(ListenerStub owner, long sequence, boolean clearExtra, int mode) {
        this.owner = owner;
        this.clearExtra = clearExtra;
        this.mode = mode;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        owner.itemsById.clear();
        owner.cachedList = null;
        owner.hasPending = false;
        owner.reported = false;
        owner.finished = false;
        // Incremented once per run, so each reset produces a new generation value.
        owner.generation++;
        owner.pendingItems = null;
        owner.expectedId = -1L;
        owner.changed = false;
        owner.versions.clear();
        if (clearExtra) {
            owner.deferredEvents.clear();
            owner.dirtyKeys.clear();
        }
        // The requests are copied out before the map is cleared, then removed from the scheduler
        // in one call with this task's mode. An empty map skips that call.
        if (!owner.pendingById.isEmpty()) {
            ArrayList requests =
                    new ArrayList<>(owner.pendingById.size());
            for (PendingRequest entry : (Collection<PendingRequest>) owner.pendingById.values()) {
                requests.add(entry.task);
            }
            owner.pendingById.clear();
            DownloadScheduler scheduler = owner.service;
            scheduler.removeTasks(requests, mode);
        }
        owner.deferredEvents.clear();

        DownloadScheduler scheduler = owner.service;
        ArrayList<DownloadTask> retryCandidates = null;
        // Tasks are updated while holding the scheduler lock. Callbacks are posted only after the
        // lock is released.
        synchronized (scheduler.lock) {
            long now = SystemClock.uptimeMillis();
            ArrayList<DownloadTask> tasks = scheduler.tasks;
            for (int i = 0, n = tasks.size(); i < n; i++) {
                DownloadTask task = tasks.get(i);
                if (task.lastStatus != 2 || !task.waitingForChange) {
                    continue;
                }
                // Clearing the flag means each retryPending flag leads to one reschedule.
                task.waitingForChange = false;
                if (task.isCancelAction() || (task.type == 14 && task.hasErrors)) {
                    // no-op
                } else {
                    scheduler.releaseSlot(task);
                }
                Result lastResult = task.lastResult;
                // The delay comes from the last result, else from the scheduler. It is capped by
                // the time left until the deadline and is never negative. Example: a delay of 5000
                // with the deadline 2000 ms away gives 2000; a deadline already passed gives 0.
                long retryDelay = lastResult != null ? lastResult.retryAfterMillis : 0L;
                if (retryDelay <= 0L) {
                    retryDelay = scheduler.computeBackoff(task);
                }
                long remaining = task.deadline - now;
                task.lastSequence = Math.min(retryDelay, Math.max(0L, remaining));
                task.timeout = new TimeoutJob(scheduler, 7, task);
                if (retryCandidates == null) {
                    retryCandidates = new ArrayList<>(2);
                }
                retryCandidates.add(task);
            }
            scheduler.maybeStartPending();
        }
        if (retryCandidates != null) {
            for (int i = 0, n = retryCandidates.size(); i < n; i++) {
                DownloadTask task = retryCandidates.get(i);
                scheduler.env.mainHandler.postDelayed(task.timeout, task.lastSequence);
            }
        }
    }
}
