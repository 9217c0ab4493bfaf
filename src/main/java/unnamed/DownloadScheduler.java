/*
 * Schedules download tasks against a single service session and guards all of its state with one
 * lock. Callers submit tasks, dispatchReady picks runnable ones within lane limits and hands them
 * to executors, and onComplete maps each outcome to a wait, a retry, a suspension or a final
 * delivery. Tasks also queue per tag in waiters, so tasks that share a tag run in order; after a
 * task ends, its tags may be released over several drainDeferred passes. A control handshake
 * driven by activeSlots moves mode through 0, 1, 2 and 3, while phase and serial track the
 * connection so that stale results can be recognized. Each entry point changes state inside the
 * lock and then, outside it, flushes the event queue, posts jobs and delivers results.
 */
package unnamed;

import android.os.Binder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;

import idm.internet.download.manager.sdk.IOneDmService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class DownloadScheduler {
    /**
     * Set only for a dispatched task with more than one chunk. While it is non-null, dispatchReady
     * returns null, so that task runs alone until onComplete or onTaskRemoved clears it.
     */
    public DownloadTask activeTask;
    /**
     * In-flight tasks that do not need the download file, counted up at dispatch and down on
     * completion or removal. A reconnect in onComplete also adds one, which onConnectResult takes
     * back. Two of these fill the background lane.
     */
    public int backgroundCount;
    /**
     * In-flight tasks for which needsDownloadFile is true; one of them fills the foreground lane.
     */
    public int foregroundCount;
    public final Binder binder = new Binder();
    public boolean draining;
    /**
     * Connection phase: 0 with no connected session, 1 while reconnecting after a retry in
     * onComplete, and 2 once onConnectResult saw a positive sessionId. Dispatch happens only in
     * phase 2.
     */
    public int phase = 0;
    /**
     * Consecutive session losses. The second loss, in onSessionEnd or onConnectResult, fails all
     * runnable tasks with code 203. A successful connect resets it, and so does drainAll.
     */
    public int failures;
    public final ArrayList tasks = new ArrayList<>();
    /**
     * The last dispatched terminal task for each keyOf key, which submit uses to merge a matching
     * new task into it. An entry is removed only when the stored task is the one leaving.
     */
    public final HashMap keyedTasks = new HashMap<>();
    /**
     * Value taken from the service on connect, on start and in updatePosition. When it is zero,
     * dispatchReady keeps at most one task in flight; type 11 results also OR their granted bits
     * into it.
     */
    public long position;
    /**
     * Uptime at which connection retries in onConnectResult stop. It is set one minute after the
     * first busy or waiting answer and cleared by endSession or by a successful connect.
     */
    public long deadline;
    /**
     * Tasks merged into another task's chunks list. They count toward the 64-task limit in submit
     * and are subtracted again when the owning task is terminated.
     */
    public int deferredCount;
    /**
     * Terminated tasks whose tags are still queued in waiters. drainDeferred releases them only
     * after scheduleDrain has marked them started.
     */
    public final ArrayDeque deferred = new ArrayDeque<>();
    public IOneDmService service;
    /**
     * The outstanding control task of type 15 or 16. At most one exists at a time, and
     * onStartResult clears it when its result arrives.
     */
    public DownloadTask startTask;
    /**
     * Type 10 request spawned after a type 11 result left bits missing. While it is non-null, no
     * further spawn happens; terminate clears it.
     */
    public DownloadTask replacementTask;
    /**
     * Bumped whenever the connection changes state. Tasks record it at dispatch as epochValue, so
     * a result counts as active only if serial is unchanged and phase is 2.
     */
    public int serial;
    /**
     * Connection retry attempts since the last success, used as the exponent of the reconnect
     * backoff.
     */
    public int retryCount;
    public Result lastResult;
    /**
     * Bumped by each updatePosition call. A task dispatched before the bump can no longer absorb
     * merged submissions.
     */
    public int epoch;
    /**
     * Pinned tasks plus acquire references. Above zero, the scheduler asks for a type 15 start
     * task; at zero in mode 2, it asks for a type 16 task.
     */
    public int activeSlots;
    /**
     * Set by a type 16 result whose code is neither 0 nor 103. While it is set, submitted type 14
     * tasks are pinned immediately.
     */
    public boolean resumable;
    public final OneDmScheduler env;
    /**
     * FIFO queue of tasks per tag. A task that is not head of some queue has segmentCount above
     * zero, and dispatchReady skips it.
     */
    public final HashMap waiters = new HashMap<>();
    /**
     * Tasks added through addPinned that are still listed. They are excluded from the 64-task
     * limit.
     */
    public int pinnedCount;
    /**
     * Bumped whenever all acquire references are dropped at once, so release calls holding an
     * older value do nothing.
     */
    public int generation;
    public Session session;
    /**
     * Control handshake state: 0 idle, 1 once a type 15 task is queued, 2 once it succeeded, 3
     * once a type 16 task is queued. Cancel actions and errored type 14 tasks dispatch only in
     * mode 2.
     */
    public int mode = 0;
    /**
     * Reference counts per group from acquire, compared by identity. Their sum is included in
     * activeSlots.
     */
    public final IdentityHashMap pendingCounts = new IdentityHashMap<>();
    /**
     * Terminal tasks that were dispatched and have not yet finished or been removed.
     */
    public int keyedCount;
    /**
     * Latest sequence number per change key, either "kind" or "kind:tag", as seen by onChanges. It
     * is cleared when the task list empties.
     */
    public final HashMap sequences = new HashMap<>();
    public boolean paused;
    public final String key;
    public final ListenerStub eventQueue;
    /**
     * Increasing counter behind sequences. Tasks store it at dispatch, so later changes can be
     * recognized as newer.
     */
    public int sequence;
    public int sessionCount;
    /**
     * Guards every mutable field. Entry points change state while holding it, then post jobs,
     * deliver results and call the service after leaving it.
     */
    public final Object lock = new Object();
    /**
     * Idle check created for a 60-second post. New work takes it back and removes the callback.
     */
    public SessionJob scheduledCheck;
    /**
     * The group task currently dispatched. Other group tasks wait until clearHead releases it.
     */
    public DownloadTask pendingHead;

    /**
     * Flags given to requests the scheduler creates itself: start tasks and type 10 replacements.
     */
    public static final Flags IGNORE_RESULT = new Flags(12);
    /**
     * Shared instance whose identity marks a code 117 result created locally. isCancelCandidate
     * and onComplete exclude it from the errored-type-14 handling.
     */
    public static final Result CANCEL_RESULT = Result.fromCode(117);

    public DownloadScheduler(OneDmScheduler env, String key) {
        this.env = env;
        this.key = key;
        eventQueue = new ListenerStub(this, env);
    }

    /**
     * For a cancel action, only code 105 qualifies. Otherwise only a type 14 task that already has
     * errors qualifies, and only for a code 117 result that is not CANCEL_RESULT.
     */
    public static boolean isCancelCandidate(DownloadTask task, Result result) {
        int code = result.code;
        if (task.isCancelAction()) {
            return code == 105;
        }
        if (task.type != 14 || !task.hasErrors || code != 117 || result == CANCEL_RESULT) return false;
        return true;
    }

    /**
     * Returns one flag per group index whose key, as "type:key", is in the change set, or null
     * when none matches, so callers skip the allocation. Example: keys [a, null, b] with set
     * {"2:b"} and type 2 give [false, false, true].
     */
    public static boolean[] matchedKeys(DownloadTask task, HashSet keyedTasks, int type) {
        DownloadGroup group = task.group;
        int[] indices = group.indices;
        IndexMappedList view = new IndexMappedList(group, indices);
        boolean[] result = null;
        for (int i = 0, n = indices.length; i < n; i++) {
            String key = (String) view.get(i);
            if (key == null || !keyedTasks.contains(type + ":" + key)) continue;
            if (result == null) result = new boolean[n];
            result[i] = true;
        }
        return result;
    }

    /**
     * Wake test for a task waiting on change kind chunkIndex. A plain kind entry matches any such
     * task. Kind 1 also matches by chunk count, and kind 2 by any tag, read from the group view
     * when there is one. Other kinds match only through the plain entry.
     */
    public static boolean matchesAny(DownloadTask task, HashSet keyedTasks) {
        if (keyedTasks.contains(String.valueOf(task.chunkIndex))) return true;
        int type = task.chunkIndex;
        if (type == 1) return keyedTasks.contains("1:" + task.getChunkCount());
        if (type != 2) return false;
        DownloadGroup group = task.group;
        Iterable tags;
        if (group != null) {
            tags = new IndexMappedList(group, group.indices);
        } else {
            tags = task.tags;
        }
        for (Iterator iter = tags.iterator(); iter.hasNext();) {
            String tag = (String) iter.next();
            if (keyedTasks.contains(task.chunkIndex + ":" + tag)) return true;
        }
        return false;
    }

    /**
     * Fixes a ten-minute deadline in bytesSent on first use and returns it; later calls keep the
     * first value. Example: now 5000 gives 605000 until updateExpiry clears it.
     */
    public static long ensureExpiry(DownloadTask task, long now) {
        if (task.bytesSent == 0L) task.bytesSent = now + 600000L;
        return task.bytesSent;
    }

    /**
     * Same pattern for a one-minute retry deadline held in lastUpdate; now 5000 gives 65000.
     */
    public static long ensureRetryTime(DownloadTask task, long now) {
        if (task.lastUpdate == 0L) task.lastUpdate = now + 60000L;
        return task.lastUpdate;
    }

    /**
     * Merge key: type 13 uses its offset, type 14 its first tag (or just D when untagged), and
     * every other type shares A.
     */
    public static String keyOf(DownloadTask task) {
        int type = task.type;
        Set tags = task.tags;
        if (type == 13) return "L" + task.offset;
        if (type == 14) {
            if (tags.isEmpty()) return "D";
            return "D" + tags.iterator().next();
        }
        return "A";
    }

    /**
     * For a grouped task, this acts only once per raised refreshPending flag. It keeps a
     * ten-minute deadline while the group still has pending tags or a long-deadline pending
     * result, clears it otherwise, and restarts the backoff exponent.
     */
    public static void updateExpiry(DownloadTask task, long now) {
        DownloadGroup group = task.group;
        if (group != null) {
            boolean wasStale = group.refreshPending; group.refreshPending = false;
            if (!wasStale) return;
        }
        task.bytesSent = (group != null && (!group.pendingTags.isEmpty() || group.pendingResult != null && group.longDeadline))
                ? now + 600000L : 0L;
        task.segmentIndex = 0;
    }

    /**
     * Spends at most 256 tag releases per pass across the deferred tasks that are started;
     * unstarted ones are skipped and do not keep the pass alive. Fully released tasks leave the
     * queue. If work remains, draining stays true and another DispatchRunnable is posted, so only
     * one chain of passes runs at a time.
     */
    public static void drainDeferred(DownloadScheduler s) {
        boolean remaining = false;
        ArrayList toExecute;
        synchronized (s.lock) {
            int tokens = 256;
            for (Iterator iter = s.deferred.iterator(); iter.hasNext();) {
                DownloadTask task = (DownloadTask) iter.next();
                if (!task.started) continue;
                // Budget exhausted: the rest waits for the next pass.
                if (tokens == 0) { remaining = true; break; }
                tokens = s.consumeTokens(task, tokens);
                if (task.retryCount == task.chunkCount) { task.cancelled = false; iter.remove(); }
                else { remaining = true; }
            }
            if (!remaining) s.draining = false;
            // Released tags may have unblocked queued tasks, so dispatch is attempted under the
            // same lock.
            toExecute = s.dispatchReady();
        }
        s.executeAll(toExecute);
        if (remaining) s.env.drainExecutor.execute(new DispatchRunnable(14, s));
    }

    /**
     * Ignores a session that is no longer current. Losing a session that never reached phase 2
     * counts as a failure, and the second such failure fails all runnable tasks with code 203.
     * Otherwise a new session is created when work remains.
     */
    public static void onSessionEnd(DownloadScheduler s, Session session) {
        Session oldSession = null;
        Session newSession = null;
        ArrayList finished = null;
        synchronized (s.lock) {
            if (session != s.session) return;
            // True when the session ended before it connected.
            boolean alive = (s.phase != 2);
            oldSession = s.endSession();
            if (alive && ++s.failures >= 2) {
                finished = s.drainAll();
            } else if (s.hasRunnable()) {
                newSession = s.newSession();
            }
        }
        s.eventQueue.flushNotify();
        if (oldSession != null) s.closeSession(oldSession);
        if (newSession != null) s.scheduleClose(newSession);
        if (finished != null) s.finishAll(finished, Result.fromCode(203));
    }

    /**
     * Acts only in mode 2. With paused clear, the call sets it, drops to mode 0 and may queue a
     * new start task. With paused set, the call clears it and drops all acquire references,
     * bumping generation so their releases are ignored. It then fails pending cancel actions and
     * errored type 14 tasks with code 116 and queues a type 16 task in mode 3.
     */
    public final void togglePause() {
        ArrayList suspended;
        Session created;
        ArrayList ready;
        synchronized (lock) {
            if (mode != 2) return;
            if (!paused) {
                paused = true;
                mode = 0;
                eventQueue.postCancel(116, false);
                ensureStart();
                suspended = null;
            } else {
                paused = false;
                eventQueue.postCancel(116, true);
                if (!pendingCounts.isEmpty()) {
                    for (Integer count : (Collection<Integer>) pendingCounts.values()) {
                        activeSlots -= count.intValue();
                    }
                    pendingCounts.clear();
                    generation++;
                }
                suspended = collectSuspended();
                DownloadTask start = startTask = newStartTask(16);
                tasks.add(start);
                mode = 3;
            }
            created = ensureSession();
            ready = dispatchReady();
        }
        eventQueue.flushNotify();
        if (created != null) scheduleClose(created);
        executeAll(ready);
        if (suspended != null) finishAll(suspended, Result.fromCode(116));
    }

    /**
     * Ignores a stale session. Otherwise it ends the session and fails every pending or waiting
     * task with the given code.
     */
    public final void abortSession(Session session, int errorCode) {
        Session stale;
        ArrayList survivors;
        synchronized (lock) {
            if (session != this.session) return;
            stale = endSession();
            survivors = drainAll();
        }
        eventQueue.flushNotify();
        if (stale != null) closeSession(stale);
        finishAll(survivors, Result.fromCode(errorCode));
    }

    /**
     * Applies a group classification and requires task.group to be non-null. Type 3 yields
     * EMPTY_RESULT, which onComplete replaces with the group's default or built result. Type 1
     * returns the task to pending for redispatch. Type 2 means the group holds a pending busy
     * result, which is waited on, redispatched early after a newer change, or returned once its
     * deadline passes.
     */
    public final Result applyResult(DownloadTask task, int resultType, long now, boolean active) {
        DownloadGroup group = task.group;
        if (resultType == 3) return DownloadTask.EMPTY_RESULT;
        updateExpiry(task, now);
        boolean extend = group.extendExpiry;
        int[] snapshot = group.snapshot;
        group.extendExpiry = false;
        // A one-shot request from the group to start the ten-minute window.
        if (extend) ensureExpiry(task, now);
        if (resultType != 2) { task.lastStatus = 0; task.lastResult = null; return null; }
        Result pending = group.pendingResult;
        // Long-deadline groups get ten minutes, the others one minute.
        long retryAt = group.longDeadline ? ensureExpiry(task, now) : ensureRetryTime(task, now);
        // Only a short-deadline wait in an open session can be satisfied early by change notices
        boolean longPoll = pending.busyReason != 0 && !group.longDeadline && active && mode == 2;
        boolean[] staleKeys = null;
        // Compare each index's snapshot sequence with the newest change for its key; a newer
        // change means that part can be fetched again now.
        if (longPoll && now < retryAt) {
            HashMap seqs = sequences;
            int type = pending.busyReason;

            if (type == 2) {
                int[] indices = group.indices;
                IndexMappedList view = new IndexMappedList(group, indices);
                for (int i = 0, n = indices.length; i < n; i++) {
                    String tag = (String) view.get(i);
                    Integer changed = (tag != null) ? (Integer) seqs.get(type + ":" + tag) : null;
                    // snapshot is indexed by the group's own index, not by the loop position.
                    if (changed != null && changed.intValue() > snapshot[group.indices[i]]) {
                        if (staleKeys == null) staleKeys = new boolean[n];
                        staleKeys[i] = true;
                    }
                }
            } else {
                Integer changed = (Integer) seqs.get(String.valueOf(type));
                if (type == 1) {
                    // For kind 1, the newer of the plain entry and the chunk-count entry is used.
                    Integer named = (Integer) seqs.get(type + ":" + task.getChunkCount());
                    if (named != null && (changed == null || named > changed)) changed = named;
                }
                if (changed != null) {
                    int snapshotValue = changed;
                    for (int i = 0, n = group.indices.length; i < n; i++) {
                        if (snapshotValue > snapshot[group.indices[i]]) {
                            if (staleKeys == null) staleKeys = new boolean[n];
                            staleKeys[i] = true;
                        }
                    }
                }
            }
        }
        // Redispatch now with the stale parts marked, keeping the pending result and its deadline.
        if (staleKeys != null) {
            group.markStale(staleKeys);
            task.lastResult = pending; task.deadline = retryAt; task.lastStatus = 0;
            return null;
        }
        long expiry = group.expiry;
        // The group's own expiry has passed but the retry window is still open, so redispatch at
        // once.
        if (expiry > 0L && expiry <= now && now < retryAt) {
            task.lastResult = pending; task.deadline = retryAt; task.lastStatus = 0;
            return null;
        }
        // Example: an expiry 3000 ms ahead gives delay 3000. A long poll without a positive
        // busyReason 4 hint waits indefinitely, which scheduleRetry caps at retryAt. A zero delay
        // means computed backoff.
        long delay;
        if (expiry > 0L) delay = expiry - now;
        else if (!longPoll || pending.busyReason == 4 && pending.retryAfterMillis > 0L) delay = pending.retryAfterMillis;
        else delay = Long.MAX_VALUE;
        Result scheduled = scheduleRetry(task, now, retryAt, delay, pending);
        // A timeout was scheduled. A long poll also records the busy kind it waits on, which
        // onChanges matches against change notices.
        if (scheduled == null) {
            if (longPoll) { task.waitingForChange = true; task.chunkIndex = pending.busyReason; }
            return null;
        }
        // The deadline passed: the group reclassifies the pending result if it still holds one,
        // otherwise the result is resolved normally.
        if (group != null && group.pendingResult != null) return applyResult(task, group.classify(scheduled), now, active);
        return handleResult(task, scheduled, now, active);
    }

    /**
     * With a group, resolve code 5 returns the result as final, and any other code goes through
     * applyResult. Without a group, the listener's transform decides, so a listener is required;
     * null means run again, so the task returns to pending with its expiry state refreshed.
     */
    public final Result handleResult(DownloadTask task, Result result, long now, boolean active) {
        DownloadGroup group = task.group;
        if (group != null) {
            int code = group.resolve(result);
            if (code == 5) return result;
            return applyResult(task, code, now, active);
        }
        Result transformed = task.listener.transform(result);
        if (transformed == null) {
            updateExpiry(task, now); task.lastStatus = 0; task.lastResult = null;
        }
        return transformed;
    }

    /**
     * Returns result unchanged once now reaches retryAt. Otherwise it parks the task in status 2
     * and stores the wait in lastSequence: the delay, or computed backoff when the delay is not
     * positive, capped by the time left. Example: now 1000, retryAt 61000 and delay 90000 give
     * 60000. onComplete posts the TimeoutJob after leaving the lock.
     */
    public final Result scheduleRetry(DownloadTask task, long now, long retryAt, long delay, Result result) {
        if (now >= retryAt) return result;
        task.lastStatus = 2;
        task.lastResult = result;
        task.deadline = retryAt;
        task.lastSequence = Math.min(delay <= 0L ? computeBackoff(task) : delay, retryAt - now);
        task.timeout = new TimeoutJob(this, 7, task);
        return null;
    }

    /**
     * Bumps serial so results still in flight count as inactive, and drops acquire references
     * through resetState(true). Returns the session only the first time it is closed, so callers
     * close it once.
     */
    public final Session endSession() {
        Session s = session; session = null; service = null; phase = 0; serial++;
        deadline = 0L; retryCount = 0; lastResult = null; resetState(true);
        if (s != null && !s.closed) { s.closed = true; return s; }
        return null;
    }

    /**
     * Handles a finished dispatch. Inside the lock it maps the result or error to an outcome,
     * chooses between waiting, retrying, suspending, removing and redispatching, and then
     * dispatches more work. Outside the lock it posts timers and jobs and delivers the outcome.
     */
    public final void onComplete(DownloadTask task, Result result, Throwable error) {
        long now = SystemClock.uptimeMillis();
        boolean suspended = true;
        Result outcome;
        Session reconnect;
        Session stale;
        ArrayList startFailures;
        Result startResult;
        TimeoutJob timeout;
        long timeoutDelay;
        Session created;
        ArrayList ready;
        SessionJob check;
        synchronized (lock) {
            // Undo the lane count taken in dispatchReady.
            if (task.needsDownloadFile()) foregroundCount--; else backgroundCount--;
            if (task == activeTask) activeTask = null;
            task.lastResult = null;
            task.waitingForChange = false;
            // Results from an older serial, or arriving while not connected, are handled as
            // inactive.
            boolean active = task.epochValue == serial && phase == 2;
            DownloadGroup group = task.group;
            int classification;
            // Classification 0 means no group handling and 1 to 3 go through applyResult; any
            // other value falls through to the code handling below and then to handleResult.
            if (group != null && error == null && result != null) {
                classification = group.pendingResult != null
                        ? group.classify(result) : group.evaluate(result, now, task.dispatchSequence);
            } else {
                classification = 0;
            }
            Result mapped;
            boolean spawnReplacement = false;
            boolean retry = false;
            boolean resetSession = false;
            if (classification == 1 || classification == 2 || classification == 3) {
                mapped = applyResult(task, classification, now, active);
            } else if (error instanceof TransactionTooLargeException) {
                mapped = scheduleRetry(task, now, ensureRetryTime(task, now), 0L, CANCEL_RESULT);
            } else if (error instanceof RemoteException) {
                mapped = null;
                retry = true;
                resetSession = true;
            } else if (error != null) {
                mapped = Result.fromCode(116);
            } else if (result == null) {
                mapped = Result.fromCode(114);
            } else {
                int code = result.code;
                // Code 100 retries the task and, when active, reconnects the current session
                // instead of ending it.
                if (code == 100) {
                    mapped = null;
                    retry = true;
                } else if (code == 112) {
                    boolean longPoll = active && mode == 2 && result.busyReason != 0;
                    long retryAt = ensureRetryTime(task, now);
                    if (longPoll && isSatisfied(task, result.busyReason)) {
                        if (now < retryAt) {
                            task.lastResult = result;
                            task.deadline = retryAt;
                            task.lastStatus = 0;
                            mapped = null;
                        } else {
                            mapped = result;
                        }
                    } else {
                        mapped = scheduleRetry(task, now, retryAt,
                                longPoll && (result.busyReason != 4 || result.retryAfterMillis <= 0L) ? Long.MAX_VALUE : result.retryAfterMillis,
                                result);
                        if (mapped == null && longPoll) {
                            task.waitingForChange = true;
                            task.chunkIndex = result.busyReason;
                        }
                    }
                } else if (code == 113) {
                    mapped = scheduleRetry(task, now, ensureExpiry(task, now), result.retryAfterMillis, result);
                } else if (task.type == 16 && code == 116) {
                    mapped = scheduleRetry(task, now, ensureRetryTime(task, now), 0L, result);
                } else {
                    mapped = result;
                    // Only results from the current connection change position.
                    if (active) {
                        if (task.type == 10) {
                            if (result.isSuccess() || result.code == 101) position = result.value;
                        } else if (task.type == 11 && code == 0) {
                            // offset (the asked mask) is used as a bit mask here. Example: position 0b0010,
                            // granted 0b0101, mask 0b0010 gives merged 0b0111, and ~granted &
                            // merged & mask = 0b0010, so a replacement is spawned.
                            long granted = result.value;
                            long merged = position |= granted;
                            // A missing bit that this task covers needs a follow-up request
                            spawnReplacement = replacementTask == null && (~granted & (merged & task.offset)) != 0L;
                        }
                    }
                }
            }

            // A suspension is a code 3 result, or a code 0 result for a type 15 task or a cancel
            // action.
            boolean suspend = mapped != null
                    && (mapped.code == 3 || mapped.code == 0 && (task.type == 15 || task.isCancelAction()));
            long suspendId = -1L;
            // An inactive suspension cannot be tracked, so the task is retried instead.
            if (suspend && !active) {
                mapped = null;
                retry = true;
            } else if (mapped != null && task.isTerminal()) {
                int code = mapped.code;
                if (suspend) {
                    try {
                        // The payload must hold a non-negative id; anything else turns the result
                        // into code 116.
                        suspendId = Long.parseLong(mapped.payload);
                    } catch (NumberFormatException e) {
                        suspendId = -1L;
                    }
                    if (suspendId < 0L) {
                        mapped = Result.fromCode(116);
                    } else {
                        // Status 4 keeps the task listed until completeSuspended or removeTasks
                        // ends it. The posted progress carries the id and the result's timestamp.
                        task.lastStatus = 4;
                        if (task.type == 14) task.hasErrors = true;
                        eventQueue.postProgress(task, suspendId, mapped.timestamp);
                        mapped = null;
                    }
                } else if (task.type == 14 && code == 117 && mapped != CANCEL_RESULT && !task.hasErrors) {
                    task.hasErrors = true;
                    pin(task);
                    task.lastStatus = 0;
                    mapped = null;
                } else if (!active && isCancelCandidate(task, mapped)) {
                    mapped = null;
                    retry = true;
                } else if (active && isCancelCandidate(task, mapped) && !task.active) {
                    task.active = true;
                    if (mode == 2) resetState(false);
                    task.lastStatus = 0;
                    mapped = null;
                }
            }

            stale = null;
            reconnect = null;
            if (retry) {
                // A task is retried once; the second failure ends it
                if (!task.active) {
                    task.active = true;
                    task.lastStatus = 0;
                    DownloadGroup taskGroup = task.group;
                    if (taskGroup != null) {
                        taskGroup.owner = null;
                        taskGroup.ownerCount = 0;
                    }
                } else {
                    mapped = Result.fromCode(203);
                }
                // Only an active result touches the connection. A RemoteException ends the
                // session. Any other retry bumps serial, returns to phase 1 and counts the
                // reconnect job in backgroundCount, which onConnectResult subtracts again.
                if (active) {
                    if (resetSession) {
                        stale = endSession();
                    } else {
                        serial++;
                        phase = 1;
                        backgroundCount++;
                        reconnect = session;
                        resetState(false);
                    }
                }
            }
            outcome = mapped;
            // Classifications 1 to 3 were already resolved by applyResult, so only the other cases
            // reach handleResult.
            if (outcome != null && (task.listener != null
                    || task.group != null && (classification == 0 || classification == 4))) {
                outcome = handleResult(task, outcome, now, active);
            }
            // A terminal task suspended with a valid id keeps its count.
            if (task.isTerminal() && suspendId < 0L) keyedCount--;
            // The control task's outcome updates mode and may return tasks to be failed with the
            // same result.
            if (outcome != null && task == startTask) {
                startFailures = onStartResult(task, outcome);
                startResult = outcome;
            } else {
                startFailures = null;
                startResult = null;
            }
            // Suspending hands a final outcome to the task's sink through SuspendJob instead of
            // delivering it.
            if (outcome == null || task.sink == null) suspended = false;
            timeout = null;
            timeoutDelay = 0L;
            if (suspended) {
                task.lastStatus = 5;
                task.lastResult = null;
                task.waitingForChange = false;
                task.suspendedAt = now;
                releaseSlot(task);
            } else if (outcome != null) {
                // Final outcome: unlist the task and release its tags, possibly spawning the type
                // 10 follow-up.
                tasks.remove(task);
                detach(task);
                if (spawnReplacement) {
                    DownloadTaskParams request = new DownloadTaskParams(10, task.headers);
                    request.notifier = IGNORE_RESULT;
                    DownloadTask replacement = new DownloadTask(request);
                    replacementTask = replacement;
                    replacement.manager = this;
                    tasks.add(replacement);
                }
            } else if (task.lastStatus == 2) {
                timeout = task.timeout;
                timeoutDelay = task.lastSequence;
            }
            // No outcome yet. Tasks waiting on changes, suspended tasks, cancel actions and
            // errored type 14 tasks keep their slot; the rest give it up.
            if (outcome == null) {
                if (!task.waitingForChange && task.lastStatus != 4 && !task.isCancelAction()
                        && (task.type != 14 || !task.hasErrors)) {
                    releaseSlot(task);
                } else {
                    pin(task);
                }
            }
            // Slot changes may start or stop the control handshake and may free capacity.
            ensureStart();
            maybeStartPending();
            created = session == null && hasRunnable() ? newSession() : null;
            ready = dispatchReady();
            check = createIdleCheck();
        }
        eventQueue.flushNotify();
        // Timers and jobs are posted outside the lock.
        if (timeout != null) env.mainHandler.postDelayed(timeout, timeoutDelay);
        if (check != null) env.mainHandler.postDelayed(check, 60000L);
        if (stale != null) closeSession(stale);
        if (created != null) scheduleClose(created);
        if (reconnect != null) env.commandExecutor.execute(new SessionJob(this, reconnect, 3));
        if (suspended) {
            env.drainExecutor.execute(new SuspendJob(task, outcome, 0));
        } else {
            // EMPTY_RESULT from applyResult is replaced by the group's default or built result, or
            // by the listener's final result.
            if (outcome == DownloadTask.EMPTY_RESULT) {
                DownloadGroup group = task.group;
                if (group != null) {
                    outcome = group.defaultResult;
                    if (outcome == null) outcome = group.buildResult();
                } else {
                    outcome = task.listener.finalResult();
                }
            }
            if (outcome != null) deliver(task, outcome);
        }
        if (startFailures != null) finishAll(startFailures, startResult);
        executeAll(ready);
    }

    /**
     * Handles the answer to a connection attempt, acting only for the current session. A lost
     * session retries once with a new session. A failed attempt fails everything with code 116.
     * Busy or waiting answers retry with backoff for up to a minute. A positive sessionId
     * connects, and any other result fails everything. A stale answer only triggers dispatch.
     */
    public final void onConnectResult(Session session, boolean current, Result result, boolean lost, boolean failed,
            boolean waiting) {
        Result outcome = result;
        long now = SystemClock.uptimeMillis();
        Session stale;
        ArrayList ready;
        Session created;
        ArrayList finished;
        long retryDelay;
        SessionJob check;
        synchronized (lock) {
            // Balances the count taken for this attempt.
            backgroundCount--;
            stale = null;
            ready = null;
            created = null;
            finished = null;
            retryDelay = -1L;
            if (current && session == this.session) {
                if (lost) {
                    stale = endSession();
                    if (++failures < 2) {
                        if (hasRunnable()) created = newSession();
                        outcome = null;
                    } else {
                        finished = drainAll();
                        outcome = Result.fromCode(203);
                    }
                } else if (failed) {
                    stale = endSession();
                    finished = drainAll();
                    outcome = Result.fromCode(116);
                } else if (waiting || result != null && result.sessionId <= 0 && result.code == 112) {
                    // Keep retrying the connection for up to a minute
                    if (deadline == 0L) deadline = now + 60000L;
                    // When waiting, code 117 becomes the outcome kept in lastResult.
                    if (waiting) outcome = Result.fromCode(117);
                    lastResult = outcome;
                    // Past the deadline, all runnable tasks fail with the last busy outcome.
                    if (now >= deadline) {
                        stale = endSession();
                        finished = drainAll();
                    } else {
                        // Example: retryCount 0 gives backoff 250 and a delay of 125 to 250 ms,
                        // and retryCount 5 or more gives 8000 and 4000 to 8000 ms. A positive
                        // retryAfterMillis is used as it is. Either delay is capped by the time
                        // left.
                        long delay = waiting ? 0L : result.retryAfterMillis;
                        long backoff = Math.min(8000L, 250L << Math.min(retryCount++, 5));
                        if (delay <= 0L) {
                            long half = backoff / 2L;
                            long jitter = half <= 0L ? 0L
                                    : Math.min(half, (long) (env.random.nextDouble() * (half + 1L)));
                            delay = half + jitter;
                        }
                        retryDelay = Math.min(delay, deadline - now);
                        outcome = null;
                    }
                } else if (result != null) {
                    // Connected: dispatch resumes, and failure and retry state are cleared.
                    if (result.sessionId > 0) {
                        phase = 2;
                        serial++;
                        position = result.value;
                        ensureStart();
                        failures = 0;
                        deadline = 0L;
                        retryCount = 0;
                        lastResult = null;
                        ready = dispatchReady();
                        outcome = null;
                    } else {
                        stale = endSession();
                        finished = drainAll();
                        // A success code without a session id still fails the tasks, using code
                        // 116.
                        outcome = Result.fromCode(!result.isSuccess() ? result.code : 116);
                    }
                } else {
                    stale = endSession();
                    finished = drainAll();
                    outcome = Result.fromCode(114);
                }
            } else {
                // A stale or superseded attempt only tries to dispatch.
                ready = dispatchReady();
                outcome = null;
            }
            check = createIdleCheck();
        }
        eventQueue.flushNotify();
        if (check != null) env.mainHandler.postDelayed(check, 60000L);
        if (stale != null) closeSession(stale);
        if (created != null) scheduleClose(created);
        if (finished != null) finishAll(finished, outcome);
        // The retry is posted for the session passed in, using job kind 4.
        if (retryDelay >= 0L) env.mainHandler.postDelayed(new SessionJob(this, session, 4), retryDelay);
        executeAll(ready);
    }

    /**
     * Builds a control task whose only argument is the scheduler key. Callers add it to tasks
     * directly, and submit subtracts it from the limit.
     */
    public final DownloadTask newStartTask(int startType) {
        DownloadTaskParams request = new DownloadTaskParams(startType, new String[] { key });
        request.notifier = IGNORE_RESULT;
        DownloadTask start = new DownloadTask(request);
        start.listenerStub = eventQueue;
        start.manager = this;
        start.lastStatus = 0;
        return start;
    }

    /**
     * A new task may ride on an existing one only if all of these hold: the existing task is in
     * flight or suspended in the current connection, control is in mode 2, no updatePosition
     * happened since its dispatch, and the types match. For type 14, the existing task must also
     * be the last waiter on the new task's first tag, so nothing queued after it is overtaken.
     */
    public final boolean canMerge(DownloadTask existing, DownloadTask incoming) {
        int status = existing.lastStatus;
        if ((status == 1 || status == 4) && existing.epochValue == serial && mode == 2
                && existing.epochSnapshot == epoch) {
            int type = existing.type;
            int incomingType = incoming.type;
            Set tags = incoming.tags;
            if (type == incomingType) {
                if (incomingType == 14) {
                    if (tags.isEmpty()) return false;
                    Object tag = tags.iterator().next();
                    ArrayDeque queue = (ArrayDeque) waiters.get(tag);
                    if (queue == null || queue.peekLast() != existing) return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a task that stays outside the 64-task limit and registers all its tags before dispatch.
     * Any scheduled idle check is cancelled because work arrived.
     */
    public final void addPinned(DownloadTask task) {
        task.finished = true;
        SessionJob check;
        Session created;
        ArrayList ready;
        synchronized (lock) {
            task.manager = this;
            task.lastStatus = 0;
            tasks.add(task);
            pinnedCount++;
            task.pendingIterator = task.tags.iterator();
            // Holds the task back from dispatch until tryEnqueue finishes and removes this extra
            // count.
            task.segmentCount++;
            // All tags are registered before dispatch, 256 per tryEnqueue call.
            while (!tryEnqueue(task)) continue;
            check = scheduledCheck; scheduledCheck = null;
            created = ensureSession();
            ready = dispatchReady();
        }
        if (check != null) env.mainHandler.removeCallbacks(check);
        if (created != null) scheduleClose(created);
        executeAll(ready);
    }

    /**
     * Refuses the task with code 112 when full, merges it into a matching in-flight task, or lists
     * it and registers its tags. Registration continues outside the lock in 256-tag batches. Until
     * it finishes, segmentCount stays above zero and dispatchReady skips the task.
     */
    public final void submit(DownloadTask task) {
        boolean pending;
        boolean full;
        SessionJob check;
        Session created;
        ArrayList ready;
        synchronized (lock) {
            pending = false;
            // Refuse new work once 64 queued or merged tasks are outstanding
            full = tasks.size() - (startTask != null ? 1 : 0) - pinnedCount + deferredCount >= 64;
            DownloadTask existing = null;
            if (!full && task.isTerminal()) {
                existing = (DownloadTask) keyedTasks.get(keyOf(task));
            }
            // Merged tasks stay in the existing task's chunks and are not listed; notifyListeners
            // passes them the same result.
            if (existing != null && canMerge(existing, task)) {
                if (existing.chunks == null) existing.chunks = new ArrayList(2);
                existing.chunks.add(task);
                deferredCount++;
                return;
            }
            if (!full) {
                task.manager = this;
                task.lastStatus = 0;
                tasks.add(task);
                task.pendingIterator = task.tags.iterator();
                task.segmentCount += 1;
                pending = !tryEnqueue(task);
                // Cancel actions, and type 14 tasks while resumable, are pinned at once so the
                // start handshake begins.
                if (task.isCancelAction() || task.type == 14 && resumable) {
                    if (task.type == 14) task.hasErrors = true;
                    pin(task);
                    ensureStart();
                }
                check = scheduledCheck; scheduledCheck = null;
                created = ensureSession();
                ready = dispatchReady();
            } else {
                check = null;
                created = null;
                ready = null;
            }
        }
        if (check != null) env.mainHandler.removeCallbacks(check);
        // The refusal is delivered outside the lock.
        if (full) {
            deliver(task, Result.fromCode(112));
            return;
        }
        if (created != null) scheduleClose(created);
        executeAll(ready);
        // Tags still unregistered are added in further locked batches, so other callers can
        // interleave, and each completed registration dispatches.
        while (pending) {
            ArrayList more;
            synchronized (lock) {
                boolean enqueued = tryEnqueue(task);
                pending = !enqueued;
                more = enqueued ? dispatchReady() : null;
            }
            executeAll(more);
        }
    }

    /**
     * epoch always advances, so tasks dispatched earlier stop accepting merges. The position
     * applies only when the caller reports active and the session is connected.
     */
    public final void updatePosition(long newPos, boolean active) {
        ArrayList ready;
        synchronized (lock) {
            epoch++;
            if (active && phase == 2) {
                position = newPos;
                ready = dispatchReady();
            } else {
                ready = null;
            }
        }
        executeAll(ready);
    }

    /**
     * Undoes a dispatch that produced no outcome: lane counts and the key entry are released, and
     * the task returns to pending. A session is started if none exists and work remains.
     */
    public final void onTaskRemoved(DownloadTask task) {
        Session newSession = null;
        ArrayList ready;
        synchronized (lock) {
            if (task.needsDownloadFile()) foregroundCount--; else backgroundCount--;
            if (task == activeTask) activeTask = null;
            if (task.isTerminal()) {
                keyedCount--;
                String key = keyOf(task);
                HashMap keyedMap = keyedTasks;
                if (keyedMap.get(key) == task) keyedMap.remove(key);
            }
            task.lastStatus = 0;
            if (session == null && hasRunnable()) newSession = newSession();
            ready = dispatchReady();
        }
        if (newSession != null) scheduleClose(newSession);
        executeAll(ready);
    }

    /**
     * Ends a task parked in status 4 and ignores any other status. Listeners, including merged
     * chunks, are notified outside the lock, and then the task's deferred tags are drained.
     */
    public final void completeSuspended(DownloadTask task, Result result) {
        ArrayList ready;
        SessionJob check;
        synchronized (lock) {
            if (task.lastStatus != 4) return;
            tasks.remove(task);
            detach(task);
            maybeStartPending();
            ready = dispatchReady();
            check = createIdleCheck();
        }
        if (check != null) env.mainHandler.postDelayed(check, 60000L);
        notifyListeners(task, result);
        scheduleDrain(task);
        executeAll(ready);
    }

    /**
     * For each suspended task in the list: with reason 0 and on its first time, the task returns
     * to pending. Otherwise it is removed and failed with reason, or with 203 when reason is 0.
     */
    public final void removeTasks(List forSession, int reason) {
        SessionJob check;
        Session created;
        ArrayList finished;
        ArrayList ready;
        synchronized (lock) {
            created = null;
            finished = null;
            for (DownloadTask task : (List<DownloadTask>) forSession) {
                if (task.lastStatus != 4) continue;
                if (reason == 0 && !task.active) {
                    task.active = true;
                    task.lastStatus = 0;
                    continue;
                }
                tasks.remove(task);
                detach(task);
                if (finished == null) finished = new ArrayList(2);
                finished.add(task);
            }
            ensureStart();
            maybeStartPending();
            if (session == null && hasRunnable()) created = newSession();
            ready = dispatchReady();
            check = createIdleCheck();
        }
        if (check != null) env.mainHandler.postDelayed(check, 60000L);
        if (created != null) scheduleClose(created);
        if (finished != null) finishAll(finished, Result.fromCode(reason != 0 ? reason : 203));
        executeAll(ready);
    }

    /**
     * Records each change under its key with a new sequence number, then wakes tasks parked in
     * status 2 whose wait matches. A woken task returns to pending and has its timeout removed
     * outside the lock. Its slot is freed unless it is a cancel action or an errored type 14 task.
     */
    public final void onChanges(ArrayList changes) {
        ArrayList timeouts;
        ArrayList ready;
        synchronized (lock) {
            HashSet changed = new HashSet<>(Math.max(4, changes.size() * 2));
            for (int i = 0, n = changes.size(); i < n; i++) {
                Command change = (Command) changes.get(i);
                String tag = null;
                // The change kind is carried in time. Kind 2 text is normalized and kind 1 text is
                // kept when non-empty, giving a "kind:tag" key, or just the kind without a tag.
                int kind = (int) change.time;
                if (kind == 2) tag = OneDmClient.normalizeKey(change.text);
                if (tag == null && kind == 1 && !change.text.isEmpty()) tag = change.text;
                String changeKey = tag != null ? kind + ":" + tag : String.valueOf(kind);
                sequences.put(changeKey, ++sequence);
                changed.add(changeKey);
            }
            timeouts = null;
            for (int i = 0, n = tasks.size(); i < n; i++) {
                DownloadTask task = (DownloadTask) tasks.get(i);
                if (task.lastStatus != 2 || !task.waitingForChange) continue;
                DownloadGroup group = task.group;
                // A group waiting on kind 2 with no plain kind-2 change marks only the indices
                // whose key changed, and stays parked when none did.
                if (group != null && group.pendingResult != null && task.chunkIndex == 2
                        && !changed.contains(String.valueOf(task.chunkIndex))) {
                    boolean[] staleKeys = matchedKeys(task, changed, task.chunkIndex);
                    if (staleKeys == null) continue;
                    task.group.markStale(staleKeys);
                } else if (!matchesAny(task, changed)) {
                    continue;
                }
                task.lastStatus = 0;
                task.waitingForChange = false;
                if (task.timeout != null) {
                    if (timeouts == null) timeouts = new ArrayList(2);
                    timeouts.add(task.timeout);
                    task.timeout = null;
                }
                if (!task.isCancelAction() && (task.type != 14 || !task.hasErrors)) releaseSlot(task);
            }
            ready = dispatchReady();
        }
        if (timeouts != null) {
            for (Object timeout : timeouts) {
                env.mainHandler.removeCallbacks((Runnable) timeout);
            }
        }
        executeAll(ready);
    }

    /**
     * Applies a control task result under the lock. A type 15 code 0 result enters mode 2, takes
     * the position and advances the event queue when the timestamp is newer. Any other type 15
     * result returns to mode 0, drops acquire references and returns pending cancel work to be
     * failed with that result. For type 16, code 112 stays in mode 2; other codes return to mode 0
     * and set resumable unless the code is 0 or 103.
     */
    public final ArrayList onStartResult(DownloadTask task, Result result) {
        startTask = null;
        int code = result.code;
        if (task.type == 15) {
            if (code == 0) {
                mode = 2;
                resumable = false;
                long newPosition = position = result.value;
                ListenerStub queue = eventQueue;
                long timestamp = result.timestamp;
                synchronized (queue.lock) {
                    if (timestamp > queue.sequence) {
                        queue.sequence = timestamp;
                        queue.reset();
                    }
                }
                queue.enqueue(new PositionJob(queue, newPosition));
                return null;
            }
            mode = 0;
            if (!pendingCounts.isEmpty()) {
                for (Integer count : (Collection<Integer>) pendingCounts.values()) {
                    activeSlots -= count.intValue();
                }
                pendingCounts.clear();
                generation++;
                eventQueue.postCancel(0, true);
            }
            return collectSuspended();
        }
        if (code == 112) {
            mode = 2;
            return null;
        }
        mode = 0;
        resumable = code != 0 && code != 103;
        eventQueue.postCancel(0, false);
        return null;
    }

    /**
     * Only tasks that terminate left in deferred qualify. Marking a task started lets
     * drainDeferred release it, and the draining flag keeps a single chain of passes running.
     */
    public final void scheduleDrain(DownloadTask task) {
        if (task.cancelled) {
            boolean running;
            synchronized (lock) {
                task.started = true;
                running = draining;
                draining = true;
            }
            if (!running) env.drainExecutor.execute(new DispatchRunnable(14, this));
        }
    }

    /**
     * Releases the group gate only if this task still holds it, then dispatches.
     */
    public final void clearHead(DownloadTask task) {
        ArrayList ready;
        synchronized (lock) {
            if (pendingHead != task) return;
            pendingHead = null;
            ready = dispatchReady();
        }
        executeAll(ready);
    }

    /**
     * Backoff with jitter: 250 ms doubled once per segmentIndex, at most five times, and capped at
     * 8000 ms. It returns half of that plus a random amount up to half. Example: segmentIndex 2
     * gives 1000, so 500 to 1000 ms. Each call raises segmentIndex, and updateExpiry resets it.
     */
    public final long computeBackoff(DownloadTask task) {
        long base = 250L << Math.min(task.segmentIndex, 5);
        long delay = Math.min(8000L, base);
        task.segmentIndex++;
        long jitter = delay / 2;
        long extra = 0;
        if (jitter > 0L) extra = Math.min(jitter, (long) (env.random.nextDouble() * (jitter + 1)));
        return jitter + extra;
    }

    /**
     * Walks tasks in list order, marks runnable ones as in flight and returns them for executeAll
     * after the lock is released, or returns null. It needs phase 2 and no exclusive task. With
     * position 0 only one task may be in flight; otherwise the walk stops once both lanes are
     * full.
     */
    public final ArrayList dispatchReady() {
        if (phase != 2 || activeTask != null) return null;
        boolean drain = position == 0L;
        ArrayList ready = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (drain ? foregroundCount + backgroundCount > 0 : (atCapacity(true) && atCapacity(false))) break;
            DownloadTask candidate = (DownloadTask) tasks.get(i);
            int status = candidate.lastStatus;
            int type = candidate.type;
            DownloadGroup group = candidate.group;
            // Skip tasks that are not pending, are blocked behind another waiter or still
            // registering tags, are in a full lane, or are waiting for the group gate.
            if (status != 0) continue;
            if (candidate.segmentCount > 0) continue;
            if (atCapacity(candidate.needsDownloadFile())) continue;
            if (group != null && pendingHead != null && pendingHead != candidate) continue;
            boolean actionReady = candidate.isCancelAction() || (type == 14 && candidate.hasErrors);
            // Cancel actions and errored type 14 tasks need mode 2; other type 14 tasks run only
            // in mode 0 or 2.
            if (actionReady ? mode != 2 : (type == 14 && mode != 2 && mode != 0)) continue;
            // A multi-chunk task runs alone
            boolean exclusive = candidate.getChunkCount() > 1;
            // An exclusive task waits until nothing is in flight and blocks the rest of the list
            // meanwhile.
            if (exclusive && foregroundCount + backgroundCount > 0) break;
            candidate.lastStatus = 1;
            int currentSerial = serial;
            candidate.epochValue = currentSerial;
            candidate.dispatchSequence = sequence;
            if (group != null) {
                pendingHead = candidate;
                // A group owner recorded under an older serial is dropped.
                if (group.owner != null && currentSerial != group.ownerEpoch) {
                    group.owner = null; group.ownerCount = 0;
                }
                if (group.owner == null) group.ownerEpoch = currentSerial;
            }
            if (candidate.needsDownloadFile()) foregroundCount++; else backgroundCount++;
            if (candidate.isTerminal()) {
                keyedCount++;
                candidate.epochSnapshot = epoch;
                keyedTasks.put(keyOf(candidate), candidate);
            }
            // In mode 2, every dispatched non-control task holds a slot until it finishes.
            if (mode == 2 && type != 15 && type != 16) pin(candidate);
            if (ready == null) ready = new ArrayList(2);
            ready.add(candidate);
            if (exclusive) { activeTask = candidate; break; }
        }
        return ready;
    }

    /**
     * Runs each dispatched task on the foreground or background executor, using the same test that
     * chose its lane.
     */
    public final void executeAll(List tasks) {
        if (tasks == null) return;
        for (Object o : tasks) {
            DownloadTask task = (DownloadTask) o;
            OneDmScheduler executors = env;
            (task.needsDownloadFile() ? executors.addExecutor : executors.commandExecutor)
                    .execute(new ExecJob(this, 5, task));
        }
    }

    /**
     * Cancels any pending timeout, lets the task adjust the result, posts delivery on the main
     * handler, and then releases the task's deferred tags.
     */
    public final void deliver(DownloadTask task, Result result) {
        TimeoutJob timeout = task.timeout;
        if (timeout != null) {
            env.mainHandler.removeCallbacks(timeout);
        }
        Result adjusted = task.resolveResult(result);
        env.mainHandler.post(new MultiTask(this, task, adjusted, 2));
        scheduleDrain(task);
    }

    /**
     * A task passes when it has no group or the result is its group default, and also has no
     * listener or the result is its listener's expected result. The batch is delivered inline only
     * if every task passes.
     */
    public final void finishAll(ArrayList tasks, Result result) {
        for (Object o : tasks) {
            DownloadTask task = (DownloadTask) o;
            DownloadGroup group = task.group;
            if (group == null || result == group.defaultResult) {
                Listener listener = task.listener;
                if (listener == null || result == listener.expected) continue;
            }
            // Some task needs a different result; deliver the batch off this thread
            env.drainExecutor.execute(new DeliverJob(this, tasks, result, 4));
            return;
        }
        for (Object o : tasks) {
            deliver((DownloadTask) o, result);
        }
    }

    /**
     * retrying marks that the task holds one activeSlots unit, so releaseSlot and pin each change
     * the counter at most once per task.
     */
    public final void releaseSlot(DownloadTask task) {
        if (task.retrying) {
            task.retrying = false;
            activeSlots--;
        }
    }

    /**
     * Queues a type 15 control task when slots are held, no handshake is active and no control
     * task is outstanding.
     */
    public final void ensureStart() {
        if (activeSlots == 0) return;
        if (mode != 0) return;
        if (startTask != null) return;
        DownloadTask start = startTask = newStartTask(15);
        tasks.add(start);
        mode = 1;
    }

    /**
     * Merged chunks receive the same result, and the group gate is released even if a notification
     * throws.
     */
    public final void notifyListeners(DownloadTask task, Result result) {
        try {
            task.notifyResult(result);
            ArrayList children = task.chunks;
            if (children != null) {
                for (Object child : children) {
                    ((DownloadTask) child).notifyResult(result);
                }
            }
        } finally {
            if (task.group != null) clearHead(task);
        }
    }

    /**
     * Queues a type 16 control task once no slots are held in mode 2.
     */
    public final void maybeStartPending() {
        if (activeSlots > 0) return;
        if (mode != 2) return;
        if (startTask != null) return;
        DownloadTask start = startTask = newStartTask(16);
        tasks.add(start);
        mode = 3;
    }

    /**
     * A task with neither group nor listener releases up to 256 tags immediately. Any other task
     * releases none until its result is delivered and drainDeferred runs.
     */
    public final void detach(DownloadTask task) {
        int limit = task.group == null && task.listener == null ? 256 : 0;
        terminate(task, limit);
    }

    public final void pin(DownloadTask task) {
        if (task.retrying) return;
        task.retrying = true;
        activeSlots++;
    }

    /**
     * dispatchReady checks the candidate's own lane and, outside the position-0 mode, whether both
     * lanes are full.
     */
    public final boolean atCapacity(boolean foreground) {
        return foreground ? foregroundCount >= 1 : backgroundCount >= 2;
    }

    /**
     * Pending (status 0) and waiting (status 2) tasks need a session.
     */
    public final boolean hasRunnable() {
        for (Object o : tasks) {
            int status = ((DownloadTask) o).lastStatus;
            if (status == 0 || status == 2) return true;
        }
        return false;
    }

    /**
     * Returns mode to the state implied by the outstanding control task: 1 for type 15, 3 for type
     * 16, 0 without one. After an error it also drops acquire references. A cancel notice is
     * posted unless nothing was active.
     */
    public final void resetState(boolean wasError) {
        if (mode == 0 && startTask == null && pendingCounts.isEmpty()) return;
        mode = startTask == null ? 0 : (startTask.type == 15 ? 1 : 3);
        if (wasError && !pendingCounts.isEmpty()) {
            for (Integer count : (Collection<Integer>) pendingCounts.values()) {
                activeSlots -= count.intValue();
            }
            pendingCounts.clear();
            generation++;
        }
        eventQueue.postCancel(0, wasError);
    }

    public final Session ensureSession() {
        if (session != null) return null;
        return newSession();
    }

    /**
     * Replaces the session field; callers pass the returned session to scheduleClose outside the
     * lock.
     */
    public final Session newSession() {
        sessionCount++;
        session = new Session(this);
        return session;
    }

    /**
     * Posts job kind 2 for an ended session on the drain executor.
     */
    public final void closeSession(Session s) {
        env.drainExecutor.execute(new SessionJob(this, s, 2));
    }

    /**
     * Creates the idle check only when there is a session, no tasks, no acquire references and no
     * check already outstanding. Callers post it for 60 s, and new work takes it back.
     */
    public final SessionJob createIdleCheck() {
        if (session == null) return null;
        if (!tasks.isEmpty()) return null;
        if (scheduledCheck != null) return null;
        if (!pendingCounts.isEmpty()) return null;
        scheduledCheck = new SessionJob(this, session, 5);
        return scheduledCheck;
    }

    public final void scheduleClose(Session s) {
        env.drainExecutor.execute(new SessionJob(this, s, 0));
    }

    /**
     * Ends the current session, reports progress through the previous service on the drain
     * executor, and opens a new session when work remains.
     */
    public final void restartSession(long downloaded, long total) {
        IOneDmService svc;
        Session stale;
        Session created;
        synchronized (lock) {
            svc = service;
            stale = endSession();
            created = hasRunnable() ? newSession() : null;
        }
        eventQueue.flushNotify();
        if (stale != null) closeSession(stale);
        if (svc != null) env.drainExecutor.execute(new ProgressJob(svc, downloaded, total));
        if (created != null) scheduleClose(created);
    }

    /**
     * Removes pending or waiting cancel actions and errored type 14 tasks by compacting the list
     * in place, keeping the others in order. Example: [A, c, B], where c qualifies, leaves [A, B]
     * and returns [c].
     */
    public final ArrayList collectSuspended() {
        ArrayList suspended = new ArrayList(2);
        int write = 0;
        for (int read = 0; read < tasks.size(); read++) {
            DownloadTask task = (DownloadTask) tasks.get(read);
            int status = task.lastStatus;
            boolean pending = status == 0 || status == 2;
            boolean cancel = task.isCancelAction() || (task.type == 14 && task.hasErrors);
            if (pending && cancel) {
                terminate(task, 0);
                suspended.add(task);
                continue;
            }
            tasks.set(write++, task);
        }
        tasks.subList(write, tasks.size()).clear();
        return suspended;
    }

    /**
     * Removes every pending or waiting task the same way and terminates each one; in-flight and
     * suspended tasks stay. Removing the start task resets mode to 0.
     */
    public final ArrayList drainAll() {
        failures = 0;
        ArrayList survivors = new ArrayList();
        int write = 0;
        for (int read = 0; read < tasks.size(); read++) {
            DownloadTask task = (DownloadTask) tasks.get(read);
            int status = task.lastStatus;
            if (status != 0 && status != 2) {
                tasks.set(write++, task);
                continue;
            }
            if (task == startTask) { startTask = null; mode = 0; }
            terminate(task, 0);
            survivors.add(task);
        }
        tasks.subList(write, tasks.size()).clear();
        return survivors;
    }

    public final int getKeyedCount() {
        synchronized (lock) {
            return keyedCount;
        }
    }

    public final boolean isGeneration(int gen) {
        synchronized (lock) {
            return gen == generation;
        }
    }

    /**
     * Adds a reference for the group, which holds a slot and starts the handshake if idle. The
     * first reference enqueues a PinJob of kind 0. Returns the generation that the caller must
     * pass to release.
     */
    public final int acquire(AccessStateUpdater group) {
        boolean first;
        SessionJob check;
        Session created;
        ArrayList ready;
        int gen;
        synchronized (lock) {
            Integer ref = (Integer) pendingCounts.get(group);
            first = (ref == null);
            pendingCounts.put(group, first ? 1 : ref.intValue() + 1);
            activeSlots++;
            ensureStart();
            check = scheduledCheck;
            scheduledCheck = null;
            created = ensureSession();
            ready = dispatchReady();
            gen = generation;
            if (first) {
                eventQueue.enqueue(new PinJob(eventQueue, group, 0));
            }
        }
        eventQueue.flushNotify();
        if (check != null) {
            env.mainHandler.removeCallbacks(check);
        }
        if (created != null) {
            scheduleClose(created);
        }
        executeAll(ready);
        return gen;
    }

    /**
     * Ignored when the references were already dropped (generation changed) or none exist. The
     * last reference enqueues a PinJob of kind 1, and once no slots remain a type 16 task may be
     * queued.
     */
    public final void release(AccessStateUpdater group, int gen) {
        ArrayList ready;
        SessionJob check;
        synchronized (lock) {
            Integer ref = (Integer) pendingCounts.get(group);
            if (gen != generation || ref == null) {
                return;
            }
            activeSlots--;
            int refs = ref;
            if (refs > 1) {
                pendingCounts.put(group, ref.intValue() - 1);
            } else {
                pendingCounts.remove(group);
                eventQueue.enqueue(new PinJob(eventQueue, group, 1));
            }
            maybeStartPending();
            ready = dispatchReady();
            check = createIdleCheck();
        }
        eventQueue.flushNotify();
        if (check != null) {
            env.mainHandler.postDelayed(check, 60000L);
        }
        executeAll(ready);
    }

    /**
     * True when the given kind has a change newer than the task's dispatchSequence: the plain kind
     * entry, or for kind 1 its chunk-count entry, or for kind 2 any tag entry (kind 2 checks only
     * its tags).
     */
    public final boolean isSatisfied(DownloadTask task, int type) {
        HashMap seqs = sequences;
        if (type == 2) {
            DownloadGroup group = task.group;
            Iterable tags;
            if (group != null) {
                tags = new IndexMappedList(group, group.indices);
            } else {
                tags = task.tags;
            }
            for (Iterator iter = tags.iterator(); iter.hasNext();) {
                String tag = (String) iter.next();
                Integer changed = (Integer) seqs.get(type + ":" + tag);
                if (changed != null && changed.intValue() > task.dispatchSequence) return true;
            }
            return false;
        }
        Integer changed = (Integer) seqs.get(String.valueOf(type));
        if (changed != null && changed.intValue() > task.dispatchSequence) return true;
        if (type == 1) {
            Integer named = (Integer) seqs.get(type + ":" + task.getChunkCount());
            if (named != null && named.intValue() > task.dispatchSequence) return true;
        }
        return false;
    }

    /**
     * Sends progress through the current service outside the lock. Nothing is sent without a
     * service, and remote and runtime failures are ignored.
     */
    public final void reportProgress(long downloaded, long total) {
        IOneDmService svc;
        synchronized (lock) {
            svc = service;
        }
        if (svc != null) {
            try {
                ((OneDmServiceProxy) svc).sendProgress(downloaded, total);
            } catch (RemoteException ignored) {
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Appends the task to each tag's queue, and joining a non-empty queue adds one to
     * segmentCount, so the task waits until it heads every queue. Returns false while tags remain;
     * on finishing, it drops the extra count the caller added. A task already in status 3 skips
     * registration and just finishes.
     */
    public final boolean tryEnqueue(DownloadTask task) {
        Iterator iter = task.pendingIterator;
        if (task.lastStatus != 3) {
            // Register at most 256 tags per call; the caller repeats until done
            for (int count = 0; count < 256 && iter.hasNext(); count++) {
                String tag = (String) iter.next();
                HashMap map = waiters;
                ArrayDeque queue = (ArrayDeque) map.get(tag);
                if (queue == null) {
                    queue = new ArrayDeque(2);
                    map.put(tag, queue);
                } else {
                    // Queues are removed once empty, so an existing queue always holds an earlier
                    // task.
                    task.segmentCount++;
                }
                queue.add(task);
                task.chunkCount++;
            }
            if (iter.hasNext()) return false;
        }
        task.pendingIterator = null;
        task.segmentCount--;
        return true;
    }

    /**
     * Releases up to tokens tags and returns the unused budget. Leaving a queue's head lowers the
     * new head's segmentCount, which may let it dispatch. retryCount counts released tags against
     * the chunkCount registered ones.
     */
    public final int consumeTokens(DownloadTask task, int tokens) {
        Iterator iter = task.releaseIterator;
        while (tokens > 0 && task.retryCount < task.chunkCount) {
            String tag = (String) iter.next();
            HashMap map = waiters;
            ArrayDeque queue = (ArrayDeque) map.get(tag);
            boolean isHead = (queue.peekFirst() == task);
            if (isHead) queue.pollFirst();
            else queue.removeFirstOccurrence(task);
            if (queue.isEmpty()) map.remove(tag);
            else if (isHead) ((DownloadTask) queue.peekFirst()).segmentCount--;
            tokens--;
            task.retryCount++;
        }
        if (task.retryCount == task.chunkCount) task.releaseIterator = null;
        return tokens;
    }

    /**
     * Marks the task finished with status 3, adjusts the merged and pinned counts, releases up to
     * limit tags and defers the rest, then frees its slot and key entry.
     */
    public final void terminate(DownloadTask task, int limit) {
        task.lastStatus = 3;
        ArrayList tagged = task.chunks;
        if (tagged != null) deferredCount -= tagged.size();
        if (task.finished) pinnedCount--;
        task.releaseIterator = task.tags.iterator();
        consumeTokens(task, limit);
        if (task.retryCount < task.chunkCount) {
            deferred.add(task);
            task.cancelled = true;
        }
        if (task == replacementTask) replacementTask = null;
        releaseSlot(task);
        if (task.isTerminal()) {
            String key = keyOf(task);
            HashMap keyedMap = keyedTasks;
            if (keyedMap.get(key) == task) keyedMap.remove(key);
        }
        // With no tasks left, the change history is no longer needed.
        if (tasks.isEmpty()) sequences.clear();
    }
}
