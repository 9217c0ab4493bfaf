/*
 * Receives chunked progress updates over a Binder interface, reassembles them into batches of
 * commands, and applies those commands to an in-memory map of download entries that listeners are
 * told about. Binder threads only buffer chunks and fill two batch slots under lock, then schedule
 * a NotifyTask. drainQueue parses batches, runs queued tasks and applies parsed commands through
 * applyEvent. Snapshots and per-request responses are rebuilt from streamed items, and a version
 * map lets newer live changes override stale item data. Calls into the service are made after the
 * lock is released.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ListenerStub extends Binder implements IInterface {
    public static final int RESERVED = 0;
    /**
     * Last control flag word from a kind 6 reason 1 command; its bit 0 and bit 32 are compared
     * with the next value to decide how the entry map is trimmed.
     */
    public long flags;
    public boolean hasPending;
    public boolean finished;
    public List cachedList;
    public int generation;
    public boolean reported;
    public long counter;
    /**
     * Highest batch id accepted so far; a larger id resets chunk assembly and unready batches, and
     * a smaller one is dropped.
     */
    public long lastVersion;
    /**
     * Lower bound on accepted batch ids, raised by postCancel past every id seen so far.
     */
    public long sequence;
    public int chunkCount;
    public boolean fullSync;
    public int chunkBytes;
    public long activeId;
    public long activeSeq;
    /**
     * Two-slot pipeline: activeBatch is applied first and nextBatch waits behind it; each ready
     * flag marks a batch whose commands are parsed and acknowledged.
     */
    public Batch activeBatch;
    public boolean activeReady;
    public Batch nextBatch;
    public boolean nextReady;
    /**
     * Set while a dispatcher frame with needsRepost is posted; drainQueue does not apply another
     * batch while it is true.
     */
    public boolean running;
    /**
     * True while a drain has been requested and not yet finished, so onTransact and enqueue
     * request a new drain only when none is outstanding.
     */
    public boolean scheduled;
    /**
     * Volatile so flushNotify can test it without taking the lock.
     */
    public volatile boolean wakePending;
    /**
     * Non-null only while a full snapshot is being collected from kind 4 items.
     */
    public ArrayList pendingItems;
    public long itemCount;
    public long snapshotCounter;
    public boolean changed;
    public final Object lock = new Object();
    /**
     * Chunk id of the batch being assembled, or -1 when no chunked batch is open.
     */
    public long currentId = -1L;
    public ArrayList chunkBuffer = new ArrayList();
    public final ArrayDeque taskQueue = new ArrayDeque();
    public final LinkedHashMap itemsById = new LinkedHashMap();
    /**
     * Download id that the snapshot's items belong to; -1 until the first matching kind 4 command
     * fixes it.
     */
    public long expectedId = -1L;
    public boolean idle = true;
    public final IdentityHashMap listeners = new IdentityHashMap();
    /**
     * Listeners, held by identity, that have not yet received a start snapshot; dispatchFrame
     * leaves them out of incremental frames.
     */
    public final Set dirtyKeys = Collections.newSetFromMap(new IdentityHashMap());
    public final HashMap pendingById = new HashMap();
    public final HashMap deferredEvents = new HashMap();
    /**
     * Per entry id, the counter stamp and payload of the latest live change, used to override
     * stale items in snapshots and request results.
     */
    public final HashMap versions = new HashMap();
    public final DownloadScheduler service;
    public final OneDmScheduler executors;

    public ListenerStub(DownloadScheduler service, OneDmScheduler executors) {
        // Registers this object as the local implementation for the descriptor, so an in-process
        // queryLocalInterface returns it directly.
        this.attachInterface(this, "idm.internet.download.manager.sdk.IOneDmProgressListener");
        this.service = service;
        this.executors = executors;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only call transactions carry the interface token; system codes such as the descriptor
        // query are read without enforcing it.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("idm.internet.download.manager.sdk.IOneDmProgressListener");
        }
        // interface descriptor query
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("idm.internet.download.manager.sdk.IOneDmProgressListener");
            return true;
        }
        // Transaction 2 is the only callback handled here; every other code goes to the default
        // Binder handling.
        if (code != 2) return super.onTransact(code, data, reply, flags);
        // A leading zero int marks a null parcelable, which is acknowledged with true and
        // otherwise ignored.
        Update update = data.readInt() != 0 ? (Update) Update.CREATOR.createFromParcel(data) : null;
        if (update == null) return true;
        boolean notifyVisited = false, detach = false, ensureNotify = false;
        Object lockHeld = lock;
        synchronized (lockHeld) {
            // Ids below the cancel floor or below the newest seen batch are stale; for example,
            // with sequence 8 an update for batch 7 is dropped.
            if (update.batchId < sequence || update.batchId < lastVersion) {
                return true;
            }
            // A newer batch id supersedes any partial chunk run and any unready batches from the
            // older id.
            if (update.batchId > lastVersion) {
                lastVersion = update.batchId;
                this.reset();
            }
            // A repeat of the batch already acknowledged is acknowledged again without being
            // buffered.
            if (update.batchId == activeId && update.sequence == activeSeq) {
                notifyVisited = true;
            } else if (nextBatch != null && !nextReady && update.sequence == nextBatch.sequence) {
                // A repeat of a batch already queued in either slot but not yet acknowledged is
                // ignored.
                return true;
            } else if (activeBatch != null && !activeReady && update.sequence == activeBatch.sequence) {
                return true;
            } else if ((update.chunkIndex == 0 && currentId == -1L)
                    || (update.chunkIndex == chunkCount && update.chunkId == currentId)) {
                if (update.chunkIndex == 0) {
                    currentId = update.chunkId;
                    // Only the first chunk's bit 2 decides the full-sync flag for the whole batch.
                    fullSync = (update.flags & 2) != 0;
                }
                // Reaching here means chunks arrived in order: index 0 opens a run only when none
                // is open, and each later index must equal the count buffered so far under the
                // same chunk id, so after chunks 0 and 1 the next accepted index is 2.
                chunkBuffer.add(update.data);
                chunkBytes += update.data.length;
                chunkCount++;
                // Bit 0 means more chunks follow, so only the position is acknowledged and the
                // buffer stays open.
                if ((update.flags & 1) != 0) {
                    activeId = update.batchId;
                    activeSeq = update.sequence;
                    notifyVisited = true;
                } else {
                    // Last chunk: the buffered chunks and their byte total become a Batch for
                    // parseBatch.
                    Batch b = new Batch(update.batchId, update.sequence, fullSync, chunkBuffer, chunkBytes);
                    // The buffer is replaced before clearing so the list now owned by the batch
                    // keeps its chunks.
                    chunkBuffer = new ArrayList();
                    currentId = -1L; chunkCount = 0;
                    chunkBuffer.clear(); chunkBytes = 0;
                    // With the active slot taken, the batch goes into the next slot, replacing
                    // whatever was there.
                    if (activeBatch == null) { activeBatch = b; activeReady = false; }
                    else { nextBatch = b; nextReady = false; }
                    // Only the first batch since the last drain schedules a NotifyTask.
                    if (!scheduled) { scheduled = true; ensureNotify = true; }
                }
            } else {
                // An out-of-order chunk abandons the open run and asks the service to togglePause.
                currentId = -1L; chunkCount = 0;
                chunkBuffer.clear(); chunkBytes = 0;
                detach = true;
            }
        }
        // Service callbacks and executor submissions run after the lock is released.
        if (notifyVisited) service.reportProgress(update.batchId, update.sequence);
        if (detach) service.togglePause();
        if (ensureNotify) executors.drainExecutor.execute(new NotifyTask(this, 0));
        return true;
    }

    /**
     * Drops partial chunk assembly and any batch not yet parsed and acknowledged; callers hold
     * lock. An unready next batch is discarded first, so promoteNext can only move up a ready one.
     */
    public final void reset() {
        currentId = -1L;
        chunkCount = 0;
        chunkBuffer.clear();
        chunkBytes = 0;
        if (nextBatch != null && !nextReady) nextBatch = null;
        if (activeBatch != null && !activeReady) {
            activeBatch = null;
            promoteNext();
        }
    }

    /**
     * Moves nextBatch into the empty active slot, keeping its ready flag. If the batch was parsed
     * but not acknowledged, which parseBatch does to a next batch that is not hot, it is marked
     * ready and returned so the caller can report its progress outside the lock; otherwise null is
     * returned. Callers hold lock.
     */
    public final Batch promoteNext() {
        if (activeBatch != null || nextBatch == null) return null;
        Batch s = nextBatch; nextBatch = null;
        activeBatch = s; activeReady = nextReady; nextReady = false;
        if (s.commands != null && !activeReady) {
            activeReady = true; activeId = s.id; activeSeq = s.sequence;
            return s;
        }
        return null;
    }

    /**
     * Applies a parsed batch's commands in order into one ChangeDispatcher and stops at the first
     * command applyEvent rejects. It then frees the active slot, promotes the next batch, posts
     * the frame, and asks the service to togglePause if a command failed.
     */
    public final void finishBatch(Batch batch) {
        ChangeDispatcher disp = new ChangeDispatcher(this);
        boolean notify = false;
        disp.needsRepost = true;
        int keyCount = service.getKeyedCount();
        // a full-sync batch starts a new snapshot at its first non-control command
        boolean resetPending = batch.fullSync;
        ArrayList commands = batch.commands;
        for (int i = 0, n = commands.size(); i < n; i++) {
            Command cmd = (Command) commands.get(i);
            // Kind 6 commands before the first data command still run against the old snapshot
            // state; snapshotCounter records the counter so only changes stamped after this point
            // override the new snapshot's items.
            if (resetPending && cmd.kind != 6) {
                pendingItems = new ArrayList();
                expectedId = -1L;
                itemCount = 0L;
                snapshotCounter = counter;
                resetPending = false;
            }
            if (!applyEvent(cmd, disp, keyCount)) { notify = true; break; }
        }
        // With no keyed requests on the service, deferred events have no consumer and are dropped.
        if (keyCount == 0) deferredEvents.clear();
        Batch next = null;
        Object lockHeld = lock;
        synchronized (lockHeld) {
            // The slot is freed only if a reset has not already replaced this batch.
            if (activeBatch == batch) { activeBatch = null; next = promoteNext(); }
        }
        if (next != null) service.reportProgress(next.id, next.sequence);
        // dispatchFrame returns early when the batch produced nothing to deliver.
        dispatchFrame(disp);
        ensureStart();
        if (notify) service.togglePause();
    }

    /**
     * Joins a batch's chunks and decodes its commands, then stores them on the batch if it still
     * occupies a slot.
     */
    public final void parseBatch(Batch batch) {
        ArrayList commands;
        try {
            // A single chunk is used as is; several are copied end to end into one array of
            // totalLength bytes, so chunks of 3 and 5 bytes fill offsets 0-2 and 3-7.
            byte[] payload = batch.chunks.size() == 1 ? (byte[]) batch.chunks.get(0) : new byte[batch.totalLength];
            if (batch.chunks.size() != 1) {
                int off = 0;
                ArrayList chunks = batch.chunks;
                for (int i = 0, n = chunks.size(); i < n; i++) {
                    byte[] c = (byte[]) chunks.get(i);
                    System.arraycopy(c, 0, payload, off, c.length);
                    off += c.length;
                }
            }
            commands = CompatUtils.readCommands(payload);
        } catch (BadParcelableException ex) {
            Batch next = null;
            Object lockHeld = lock;
            synchronized (lockHeld) {
                if (activeBatch == batch) { activeBatch = null; next = promoteNext(); }
                else if (nextBatch == batch) nextBatch = null;
            }
            if (next != null) service.reportProgress(next.id, next.sequence);
            service.togglePause();
            return;
        }
        boolean notify = false, hot = false;
        ArrayList keyCmds = null;
        // Only kind 6 commands are inspected here: reason 3 ones go to service.onChanges before
        // the batch is applied, and reason 4 marks the batch hot.
        for (int i = 0, n = commands.size(); i < n; i++) {
            Command cmd = (Command) commands.get(i);
            if (cmd.kind != 6) continue;
            if (cmd.reason == 3) { if (keyCmds == null) keyCmds = new ArrayList(2); keyCmds.add(cmd); }
            else if (cmd.reason == 4) hot = true;
        }
        if (keyCmds != null) service.onChanges(keyCmds);
        long id, seq;
        Object lockHeld = lock;
        synchronized (lockHeld) {
            // The active batch is acknowledged at once; a next batch only when hot, otherwise it
            // waits for promoteNext.
            if (activeBatch == batch) {
                batch.commands = commands;
                notify = true; activeReady = true;
            } else if (nextBatch == batch) {
                batch.commands = commands;
                if (hot) { nextReady = true; notify = true; }
            } else {
                // Neither slot holds the batch, so a reset dropped it while it was being decoded
                // and the result is discarded.
                return;
            }
            id = batch.id; seq = batch.sequence;
            if (notify) { activeId = id; activeSeq = seq; }
        }
        if (!notify) return;
        // A hot batch restarts the session at its position instead of only reporting progress.
        if (hot) service.restartSession(id, seq);
        else service.reportProgress(id, seq);
    }

    /**
     * Keeps an entry in itemsById only for states 1, 2, 3 and 6; any other state removes its id.
     * Every call invalidates cachedList.
     */
    public final void storeItem(AppEntry entry) {
        cachedList = null;
        int s = entry.state;
        AbstractMap map = itemsById;
        if (s != 1 && s != 2 && s != 3 && s != 6) {
            map.remove(entry.id);
            return;
        }
        map.put(entry.id, entry);
    }

    /**
     * Versions are tracked only while a snapshot or request is collecting items, since only those
     * read them. Each change gets the next counter value, and a null payload records a deletion.
     */
    public final void markVersion(String key, AppEntry payload) {
        if (pendingById.isEmpty() && pendingItems == null) return;
        RequestHolder h = (RequestHolder) versions.get(key);
        if (h == null) { h = new RequestHolder(); versions.put(key, h); }
        h.timestamp = ++counter;
        h.payload = payload;
    }

    /**
     * versions is kept while per-request responses are still outstanding, because finishRequest
     * reads it.
     */
    public final void clearPending() {
        pendingItems = null;
        expectedId = -1L;
        if (pendingById.isEmpty()) versions.clear();
    }

    /**
     * Buffers a response command for a download id that no pending request knows yet, grouped by
     * that id.
     */
    public final void deferEvent(Command cmd) {
        ArrayList p = (ArrayList) deferredEvents.get(cmd.downloadId);
        if (p == null) { p = new ArrayList(4); deferredEvents.put(cmd.downloadId, p); }
        p.add(cmd);
    }

    /**
     * Applies one command to the entry state and the dispatcher. It returns false only when a
     * response's expected item count disagrees with the items received, which makes finishBatch
     * stop.
     */
    public final boolean applyEvent(Command cmd, ChangeDispatcher disp, int keyCount) {
        switch (cmd.kind) {
            // Kind 6 is a control command: reason 1 carries a new flag word and reason 2 signals
            // an end state.
            case 6:
                if (cmd.reason == 1) {
                    long now = cmd.time;
                    LinkedHashMap map = itemsById;
                    generation++;
                    this.hasPending = true;
                    long last = this.flags;
                    this.flags = now;
                    // Bit 0 going from 1 to 0 clears every entry, and bit 32 going from 1 to 0
                    // keeps only alwaysAllowed entries; a change in either bit resets changed. For
                    // example, last 0x100000001 and now 0x100000000 clears the map.
                    boolean wasArchived = (last & 0x100000000L) != 0;
                    boolean nowArchived = (now & 0x100000000L) != 0;
                    boolean cleared = (last & 1L) != 0 && (now & 1L) == 0;
                    boolean changedFilter = ((last ^ now) & 0x100000001L) != 0;
                    if (cleared) { map.clear(); cachedList = null; changed = false;
                        if (pendingItems != null) clearPending();
                    }
                    else if (wasArchived && !nowArchived) {
                        for (Iterator it = map.values().iterator(); it.hasNext(); ) {
                            if (!((AppEntry) it.next()).alwaysAllowed) it.remove();
                        }
                        cachedList = null; changed = false;
                    } else if (changedFilter) changed = false;
                    disp.dispatchEnabled = true;
                    service.updatePosition(now, true);
                    // While not idle, a flag change also clears changed and finished and reports
                    // completion.
                    if (!idle) { changed = false; finished = false; reportDone(); return true; }
                } else if (cmd.reason == 2) {
                    // Reason 2 does its full work only when idle: it leaves the idle state and
                    // empties the entry map for the next dispatch.
                    generation++;
                    this.hasPending = true;
                    this.finished = true;
                    service.updatePosition(0L, false);
                    if (pendingItems != null) clearPending();
                    if (!idle) return true;
                    idle = false; itemsById.clear(); cachedList = null;
                    changed = false;
                    disp.dispatchEnabled = true;
                }
                return true;
            case 5:
                // Kind 5 ends a response. It completes the snapshot when it carries the snapshot's
                // download id, or when no id is fixed yet and the code is 0.
                if (pendingItems != null
                        && (cmd.downloadId == expectedId
                                || (expectedId == -1L && cmd.code == 0))) {
                    // A nonzero code abandons the snapshot.
                    if (cmd.code != 0) {
                        clearPending(); return true;
                    }
                    // The expected item count must match what was collected, for example targetId
                    // 3 after three kind 4 items; a mismatch rejects the command.
                    if (cmd.targetId != itemCount) return false;
                    itemsById.clear(); cachedList = null;
                    ArrayList list = new ArrayList(pendingItems.size());
                    ArrayList pending = pendingItems;
                    for (int i = 0, m = pending.size(); i < m; i++) {
                        AppEntry e = (AppEntry) pending.get(i);
                        RequestHolder v = versions.isEmpty() ? null : (RequestHolder) versions.get(e.id);
                        // An entry changed after the snapshot began is replaced by its latest
                        // payload, and a recorded deletion (null payload) drops it.
                        if (v != null && v.timestamp > snapshotCounter) { e = v.payload; }
                        if (e == null) continue;
                        list.add(e); storeItem(e);
                    }
                    disp.pendingItems = list;
                    // Changes gathered earlier in this batch move to pendingUpdates alongside the
                    // new snapshot list.
                    disp.pendingUpdates = disp.changes;
                    disp.changes = null;
                    // Listeners still waiting for a start snapshot are recorded as ignored for
                    // this frame before dirtyKeys is cleared.
                    if (!dirtyKeys.isEmpty()) {
                        disp.ignoredSubscribers = Collections.newSetFromMap(new IdentityHashMap());
                        disp.ignoredSubscribers.addAll(dirtyKeys);
                    }
                    disp.dispatchEnabled = true;
                    clearPending();
                    changed = true; idle = true; finished = false;
                    generation++; dirtyKeys.clear();
                    DownloadScheduler ds = service;
                    // The service's paused flag is cleared under the service's own lock.
                    synchronized (ds.lock) { ds.paused = false; }
                    return true;
                }
                PendingRequest pr = (PendingRequest) pendingById.get(cmd.downloadId);
                // A response for an unknown download id is deferred only when keyed requests
                // exist; otherwise it is dropped.
                if (pr == null) { if (keyCount > 0) deferEvent(cmd); return true; }
                return finishRequest(pr, cmd, disp);
            case 4:
                // Kind 4 is one item of a response. The first snapshot item fixes the snapshot's
                // download id, and the count rises even when the item carries no entry.
                if (pendingItems != null
                        && (expectedId == -1L || cmd.downloadId == expectedId)) {
                    expectedId = cmd.downloadId;
                    itemCount++;
                    if (cmd.entry != null) pendingItems.add(cmd.entry);
                    return true;
                }
                PendingRequest pr2 = (PendingRequest) pendingById.get(cmd.downloadId);
                if (pr2 != null) {
                    pr2.count++;
                    if (cmd.entry != null) pr2.items.add(cmd.entry);
                    return true;
                }
                if (keyCount > 0) { deferEvent(cmd); return true; }
                return true;
            case 3:
                // Kind 3 deletes by key, records a Deletion change, and stamps a null version so
                // collected results drop the entry.
                if (itemsById.remove(cmd.text) != null) cachedList = null;
                if (disp.changes == null) disp.changes = new ArrayList(2);
                disp.changes.add(new Deletion(cmd.text, cmd.status));
                markVersion(cmd.text, null);
                return true;
            case 2:
                // Kind 2 inserts or replaces a whole entry.
                if (cmd.entry == null) return true;
                storeItem(cmd.entry);
                disp.addChange(cmd.entry);
                markVersion(cmd.entry.id, cmd.entry);
                return true;
            case 1:
                // Kind 1 updates the progress fields of an entry already in the map and ignores
                // unknown ids. A fresh entry is built from the old one instead of changing it, so
                // lists already holding the old object stay as they were.
                AppEntry old = (AppEntry) itemsById.get(cmd.text);
                if (old == null) return true;
                AppEntry e = new AppEntry();
                e.id = old.id; e.label = old.label;
                e.state = cmd.status; e.progress = cmd.progress;
                e.sortKey = old.sortKey; e.totalBytes = cmd.totalBytes;
                e.doneBytes = cmd.doneBytes; e.itemCount = cmd.itemCount;
                e.speedBytes = cmd.speedBytes; e.etaMillis = cmd.etaMillis;
                e.owner = old.owner; e.parent = old.parent; e.group = old.group;
                e.rank = old.rank; e.extraA = old.extraA;
                e.alwaysAllowed = old.alwaysAllowed; e.hidden = old.hidden; e.locked = old.locked;
                e.tag = old.tag; e.note = old.note;
                storeItem(e); disp.addChange(e);
                markVersion(cmd.text, e);
                return true;
            default: return true;
        }
    }

    /**
     * Completes a per-request response: the request is removed, its collected items are filtered
     * against newer versions, and the task and Result are queued as a callback on the dispatcher.
     * It returns false when a success code arrives with a count different from the items counted,
     * which gives Result code 116.
     */
    public final boolean finishRequest(PendingRequest pr, Command resp, ChangeDispatcher disp) {
        long requestId = pr.id;
        DownloadTask task = pr.task;
        ArrayList items = pr.items;
        pendingById.remove(requestId);
        boolean valid = resp.code != 0 || resp.targetId == pr.count;
        Result result;
        if (!valid) result = Result.fromCode(116);
        else if (resp.code != 0) result = Result.fromCode(resp.code);
        else {
            result = new Result();
            result.code = 0;
            ArrayList list = items;
            if (!versions.isEmpty()) {
                // For task type 13 the task's offset is a bitmask of allowed states, and other
                // types allow all states. A replaced entry is kept only if its state bit is set:
                // mask 0b1010 keeps states 1 and 3 and drops a replacement in state 2, since 1 <<
                // 2 is 4 and 4 & 10 is 0. Unreplaced entries are always kept.
                long mask = task.type == 13 ? task.offset : -1L;
                ArrayList f = new ArrayList(items.size());
                for (int i = 0, n = items.size(); i < n; i++) {
                    AppEntry e = (AppEntry) items.get(i);
                    RequestHolder v = (RequestHolder) versions.get(e.id);
                    AppEntry x = (v != null && v.timestamp > pr.baseVersion) ? v.payload : e;
                    if (x != null && (x == e || (1 << x.state & mask) != 0)) f.add(x);
                }
                list = f;
            }
            result.entries = list != null ? Collections.unmodifiableList(list) : Collections.emptyList();
        }
        // versions is released once no request or snapshot can still read it.
        if (pendingById.isEmpty() && pendingItems == null) versions.clear();
        if (disp.callbacks == null) disp.callbacks = new ArrayList(1);
        disp.callbacks.add(new Object[] { task, result });
        return valid;
    }

    /**
     * A request whose base version is nonzero and below the cancel floor is marked stale before
     * its completion task is queued.
     */
    public final void postProgress(DownloadTask task, long requestId, long baseVersion) {
        boolean stale;
        Object lockHeld = lock;
        synchronized (lockHeld) { stale = baseVersion != 0 && baseVersion < sequence; }
        enqueue(new RequestCompletionTask(this, stale, task, requestId));
    }

    /**
     * Raises the cancel floor past every batch id seen so far: lastVersion 7 and sequence 3 give
     * 8, so onTransact then drops updates for batches up to 7. Partial and unready batches are
     * discarded before a RestartTask carrying the new floor is queued.
     */
    public final void postCancel(int ticket, boolean all) {
        long seq;
        Object lockHeld = lock;
        synchronized (lockHeld) {
            sequence = Math.max(sequence, lastVersion + 1);
            lastVersion = 0; reset();
            seq = sequence;
        }
        enqueue(new RestartTask(this, seq, all, ticket));
    }

    /**
     * Posts the dispatcher to the main handler when it carries anything to deliver, stamping it
     * with the current flag word and idle state.
     */
    public final void dispatchFrame(ChangeDispatcher disp) {
        if (disp.pendingItems == null && disp.snapshot == null && disp.changes == null
                && disp.pendingUpdates == null && !disp.dispatchEnabled && disp.callbacks == null)
            return;
        disp.timestamp = flags;
        disp.notifyFlag = idle;
        if (disp.pendingItems != null || disp.changes != null || disp.pendingUpdates != null
                || disp.dispatchEnabled) {
            ArrayList active = new ArrayList(listeners.size());
            for (Iterator it = listeners.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                // Listeners waiting for a start snapshot are skipped unless this frame delivers a
                // full snapshot.
                if (disp.pendingItems == null && dirtyKeys.contains(e.getKey())) continue;
                active.add((AccessStateUpdater) e.getKey());
            }
            disp.activeSubscribers = active;
        }
        // running stops drainQueue from applying the next batch until it is cleared again.
        if (disp.needsRepost) {
            Object lockHeld = lock;
            synchronized (lockHeld) { running = true; }
        }
        executors.mainHandler.post(disp);
    }

    /**
     * Queues a task for drainQueue. When no drain is outstanding it sets wakePending instead of
     * submitting directly, and flushNotify performs the submission.
     */
    public final void enqueue(Runnable task) {
        boolean kick = false;
        Object lockHeld = lock;
        synchronized (lockHeld) {
            taskQueue.add(task);
            if (!scheduled) { scheduled = true; kick = true; }
            if (kick) wakePending = true;
        }
    }

    /**
     * Once state is synced, listeners waiting for a start are sent an empty snapshot in one frame
     * and removed from dirtyKeys.
     */
    public final void ensureStart() {
        if (dirtyKeys.isEmpty() || !isSynced()) return;
        changed = true;
        ChangeDispatcher disp = new ChangeDispatcher(this);
        disp.snapshot = Collections.emptyList();
        disp.subscribers = new ArrayList(dirtyKeys);
        dirtyKeys.clear();
        dispatchFrame(disp);
    }

    /**
     * Synced means a control command has been seen, no snapshot is being collected, and either
     * flag bit 0 is clear or the end state is reached but not yet reported.
     */
    public final boolean isSynced() {
        return hasPending && pendingItems == null
                && ((flags & 1L) == 0 || (finished && !reported));
    }

    /**
     * The unlocked read is a fast path; the flag is read and cleared again under the lock, so only
     * one caller submits the NotifyTask.
     */
    public final void flushNotify() {
        if (wakePending) {
            boolean kick = false;
            Object lockHeld = lock;
            synchronized (lockHeld) { kick = wakePending; wakePending = false; }
            if (kick) executors.drainExecutor.execute(new NotifyTask(this, 0));
        }
    }

    /**
     * Loops while there is work, choosing one unit under the lock and doing it outside: a queued
     * task, applying a parsed active batch, or parsing an unparsed batch. When none applies it
     * clears scheduled and returns.
     */
    public final void drainQueue() {
        while (true) {
            Runnable task;
            Batch unparsed;
            Batch applied = null;
            Object lockHeld = lock;
            synchronized (lockHeld) {
                Runnable head = (Runnable) taskQueue.peek();
                unparsed = activeBatch;
                boolean hasBlocked = unparsed != null && unparsed.commands != null;
                // A queued task runs first unless it is a RestartTask whose sequence exceeds the
                // id of a parsed active batch; with active id 5 and restart sequence 6, the batch
                // is applied first.
                if (head != null && (!hasBlocked || !(head instanceof RestartTask)
                        || unparsed.id >= ((RestartTask) head).sequence)) {
                    task = (Runnable) taskQueue.poll();
                    unparsed = null;
                } else if (hasBlocked && !running) {
                    // A parsed active batch is applied only when no earlier frame is still marked
                    // running.
                    task = null;
                    applied = unparsed;
                    unparsed = null;
                } else {
                    // Otherwise the active batch is parsed if it still needs it, else the next
                    // batch.
                    if (unparsed == null || unparsed.commands != null) {
                        unparsed = nextBatch;
                        if (unparsed == null || unparsed.commands != null) {
                            scheduled = false;
                            return;
                        }
                    }
                    task = null;
                }
            }
            if (task != null) task.run();
            else if (unparsed != null) parseBatch(unparsed);
            else finishBatch(applied);
        }
    }

    /**
     * Submits a type 10 task keyed by the service key, with a Completion carrying the current
     * generation; reported allows only one submission while it stays set.
     */
    public final void reportDone() {
        if (reported) return;
        reported = true;
        int gen = generation;
        DownloadScheduler ds = service;
        DownloadTaskParams msg = new DownloadTaskParams(10, new String[] { ds.key });
        msg.notifier = new Completion(gen, ds);
        ds.submit(new DownloadTask(msg));
    }
}
