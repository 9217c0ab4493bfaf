/*
 * Wraps a delegate CompletionCallback for one DownloadTask whose group still needs steps that
 * depend on an activity, which it holds only weakly. resolveNextStep checks the group's
 * resetTarget entries equal to 101 and then does one of four things: it schedules a type 10 prompt
 * task with their combined flags, acknowledges the entries that ignoredFlags covers, schedules a
 * type 9 task for the group's next request, or finishes through completeActivation.
 * completeActivation and restartTask act under manager.lock, and only while the task's lastStatus
 * is 5. The flags prompted, filtered and requested let each of the first three branches run at
 * most once per instance, and finished lets onComplete forward only once.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class ActivityLoadCallback implements CompletionCallback {

    public final OneDmScheduler executors;
    /**
     * The activity can be garbage-collected at any time, so each use reads get() again and treats
     * null as "no activity".
     */
    public volatile WeakReference activityRef;
    /**
     * Must be set before any method other than onComplete runs, because they all dereference it
     * without a null check.
     */
    public DownloadTask task;
    public final CompletionCallback delegate;
    public boolean requested;
    /**
     * When non-null, both onComplete and dispatchResult unregister it from its application and
     * then clear it, so this object never unregisters the same watcher twice.
     */
    public LifecycleCallbacks lifecycleCallback;
    /**
     * {@code true} if this callback has given the final result to
     * the {@link #delegate} callback.
     */
    public boolean finished;

    public boolean prompted;
    public boolean filtered;

    public boolean waitingOnTimer;
    /**
     * Code that onDismissed turns into a Result through Result.fromCode when it dispatches.
     */
    public int reason;

    public ActivityLoadCallback(OneDmScheduler executors, Activity activity, CompletionCallback delegate) {
        super();
        this.executors = executors;
        activityRef = new WeakReference<>(activity);
        this.delegate = delegate;
    }

    /**
     * Builds a type 10 params object that copies the current task's headers, carries the flags in
     * offset, and holds the activity and callback for the new task. The new task joins the same
     * manager as a pinned task.
     */
    public final void scheduleActivityTask(
            Activity activity,
            long flags,
            CompletionCallback callback
    ) {
        DownloadTask originalTask = this.task;
        DownloadScheduler manager = originalTask.manager;
        DownloadTaskParams message = new DownloadTaskParams(10, originalTask.headers);

        message.offset = flags;
        message.listenerRef = activity;
        message.notifier = callback;

        DownloadTask activityTask = new DownloadTask(message);
        manager.addPinned(activityTask);
    }

    @Override
    public final void onComplete(Result result) {
        // Makes completion idempotent: any result after the first is dropped, so the delegate
        // receives exactly one.
        if (this.finished) return;
        this.finished = true;
        // The lifecycle watcher is removed before the result is forwarded, so it stops reacting
        // once the outcome is known.
        LifecycleCallbacks watcher = this.lifecycleCallback;
        if (watcher != null) {
            watcher.application.unregisterActivityLifecycleCallbacks(watcher);
            this.lifecycleCallback = null;
        }
        this.delegate.onComplete(result);
    }

    /**
     * Does nothing unless the task's lastStatus is 5. Inside the lock it removes and detaches the
     * task, may start pending work, and collects the ready jobs and an idle check. It then flushes
     * notifications, delivers the result and runs the collected jobs after the lock is released.
     */
    public final void completeActivation(Result result) {
        DownloadTask target = this.task;
        DownloadScheduler manager = target.manager;
        ArrayList dispatch;
        SessionJob idleCheck;
        synchronized (manager.lock) {
            if (target.lastStatus != 5) {
                return;
            }
            manager.tasks.remove(target);
            manager.detach(target);
            manager.maybeStartPending();
            dispatch = manager.dispatchReady();
            idleCheck = manager.createIdleCheck();
        }
        manager.eventQueue.flushNotify();
        if (idleCheck != null) {
            // The idle check runs on the main handler 60000 ms (one minute) later.
            manager.env.mainHandler.postDelayed(idleCheck, 60000L);
        }
        manager.deliver(target, result);
        manager.executeAll(dispatch);
    }

    /**
     * Acts only while a watcher exists and is not yet pending. Reason 1 with a live activity just
     * marks the watcher pending and sends no result. Any other reason, or a collected activity,
     * dispatches Result.fromCode(this.reason); for example, reason 2 dispatches at once.
     */
    public final void onDismissed(int reason) {
        LifecycleCallbacks watcher = this.lifecycleCallback;
        if (watcher != null && !watcher.pending) {
            if (reason != 1 || this.activityRef.get() == null) {
                Result outcome = Result.fromCode(this.reason);
                this.dispatchResult(outcome);
                return;
            }
            watcher.pending = true;
        }
    }

    /**
     * Picks the path by reference equality. If the group is null or its finalResult is this
     * result, and the task's lastResult is null or this result, a MultiTask (mode 2) is posted to
     * the main handler. Otherwise a DeliverJob (mode 4) goes to commandExecutor.
     */
    public final void dispatchResult(Result result) {
        LifecycleCallbacks watcher = this.lifecycleCallback;
        if (watcher != null) {
            watcher.application.unregisterActivityLifecycleCallbacks(watcher);
            this.lifecycleCallback = null;
        }
        DownloadTask target = this.task;
        DownloadGroup session = target.group;
        OneDmScheduler executors = this.executors;
        if (session == null || result == session.finalResult) {
            Result record = target.lastResult;
            if (record == null || result == record) {
                executors.mainHandler.post(new MultiTask(target.manager, target, result, 2));
                return;
            }
        }
        // The singleton list is copied into an ArrayList because Collections.singletonList cannot
        // be modified.
        executors.commandExecutor.execute(new DeliverJob(target.manager, new ArrayList(Collections.singletonList(target)), result, 4));
    }

    /**
     * Does nothing unless lastStatus is 5. It adds the uptime milliseconds since lastProgress to
     * bytesDone and bytesSent, but only when they are non-zero. For example, bytesDone 1000,
     * lastProgress 4000 and now 4500 give 1500. It then sets the status to 0, and after the lock
     * is released it schedules the session close and runs the ready jobs.
     */
    public final void restartTask() {
        DownloadTask target = this.task;
        DownloadScheduler manager = target.manager;
        Session session;
        ArrayList dispatch;
        synchronized (manager.lock) {
            if (target.lastStatus != 5) {
                return;
            }
            // Uses SystemClock.uptimeMillis, so time spent in deep sleep is not counted.
            long lastMoveTime = SystemClock.uptimeMillis() - target.lastProgress;
            long receivedBytes = target.bytesDone;
            if (receivedBytes != 0L) {
                target.bytesDone = receivedBytes + lastMoveTime;
            }
            long sentBytes = target.bytesSent;
            if (sentBytes != 0L) {
                target.bytesSent = sentBytes + lastMoveTime;
            }
            target.lastStatus = 0;
            session = manager.ensureSession();
            dispatch = manager.dispatchReady();
        }
        if (session != null) {
            manager.scheduleClose(session);
        }
        manager.executeAll(dispatch);
    }

    /**
     * Needs a non-null group. Matching indices are packed at the front of indices and their flags
     * are ORed together. For example, resetTarget {101, 0, 101} gives indices {0, 2}, count 2, and
     * flags flagFor(requests[0]) | flagFor(requests[2]).
     */
    public final void resolveNextStep() {
        DownloadGroup session = this.task.group;
        Activity activity = (Activity) this.activityRef.get();
        int length = session.resetTarget.length;
        int[] indices = new int[length];
        long flags = 0L;
        int count = 0;
        for (int i = 0; i < length; i++) {
            if (session.resetTarget[i] == 101) {
                indices[count] = i;
                flags |= DownloadGroup.flagFor(session.requests[i]);
                count++;
            }
        }
        if (count > 0 && !this.prompted && activity != null) {
            this.prompted = true;
            // Keeps only the requested flags that ignoredFlags does not cover. If all of them are
            // ignored, the group's showFlags are shown instead.
            long missingFlags = flags & ~session.ignoredFlags;
            long showFlags = missingFlags == 0L ? session.showFlags : missingFlags;
            // Trims the array to the count entries actually filled.
            int[] promptIndices = Arrays.copyOf(indices, count);
            this.scheduleActivityTask(activity, showFlags, new ResultCallback(this, 3, promptIndices));
            return;
        }
        PendingRequest request = null;
        // Runs once, and only when the timeout is non-negative. If any collected entry's flag lies
        // wholly within ignoredFlags, those entries are acknowledged. The task then completes if
        // no pendingWork remains, or restarts otherwise.
        if (count > 0 && session.timeout >= 0L && !this.filtered) {
            this.filtered = true;
            int[] matched = filterIndicesByFlags(session, indices, count, session.ignoredFlags);
            if (matched.length > 0) {
                session.acknowledge(matched, null);
                if (session.pendingWork == null) {
                    Result finalResult = session.finalResult;
                    this.completeActivation(finalResult == null ? session.currentResult() : finalResult);
                    return;
                }
                this.restartTask();
                return;
            }
        }
        // The next request is fetched at most once per instance, and only while the activity is
        // alive. Otherwise control falls through to completion.
        if (!this.requested && activity != null) {
            request = session.nextRequest();
        }
        if (request != null) {
            this.requested = true;
            String folder = request.folder;
            ResultCallback callback = new ResultCallback(this, 4, request);
            DownloadTask originalTask = this.task;
            DownloadScheduler manager = originalTask.manager;
            // A type 9 task whose url is the request's folder, answered through a mode 4
            // ResultCallback.
            DownloadTaskParams message = new DownloadTaskParams(9, originalTask.headers);
            message.url = folder;
            message.listenerRef = activity;
            message.notifier = callback;
            manager.addPinned(new DownloadTask(message));
            return;
        }
        // Last resort: the group's finalResult if it is set, otherwise its currentResult.
        Result finalResult = session.finalResult;
        this.completeActivation(finalResult == null ? session.currentResult() : finalResult);
    }

    /**
     * Copies the request field by field into a new one with the same url. name becomes the title,
     * or empty when the title is null, and description is always cleared. Headers are re-added
     * pair by pair by index, so headerValues must have at least as many entries as headerNames.
     */
    public static DownloadRequest copyWithTitle(DownloadRequest source, String title) {
        ArrayList headerNames = source.headerNames;
        DownloadRequest result = new DownloadRequest(source.url);
        result.path = source.path;
        result.flags = source.flags;
        result.name = title == null ? "" : title;
        result.description = "";
        result.retries = source.retries;
        result.connectTimeout = source.connectTimeout;
        result.readTimeout = source.readTimeout;
        result.followRedirects = source.followRedirects;
        result.trustAll = source.trustAll;
        int headerCount = headerNames.size();
        for (int i = 0; i < headerCount; i++) {
            String headerName = (String) headerNames.get(i);
            String headerValue = (String) source.headerValues.get(i);
            result.addHeader(headerName, headerValue);
        }
        result.type = source.type;
        return result;
    }

    /**
     * Reads only the first indexCount indices and keeps those whose flag bits all lie inside mask.
     * For example, mask 0b0110 keeps a flag of 0b0010 and drops 0b1010. The working array is
     * returned as is when every index is kept, and a trimmed copy otherwise.
     */
    public static int[] filterIndicesByFlags(DownloadGroup session, int[] indices, int indexCount, long mask) {
        int[] configMatched = new int[indexCount];
        int retained = 0;
        for (int i = 0; i < indexCount; i++) {
            int entryIndex = indices[i];
            long flag = DownloadGroup.flagFor(session.requests[entryIndex]);
            if ((mask & flag) == flag) {
                configMatched[retained] = indices[i];
                retained++;
            }
        }
        if (retained == indexCount) {
            return configMatched;
        }
        return Arrays.copyOf(configMatched, retained);
    }
}
