/*
 * Hands SDK outcomes back to screens on the main thread. createOperation registers a numbered
 * record; a screen attaches as its listener, and update, called from any thread once the outcome
 * is set, posts deliver to the main handler. deliver offers the record to its listener, then to
 * listenerOwner, and releases it when one accepts; otherwise it parks it in queued until
 * deliverQueued or a later attach. The shared collections are guarded by this object's lock, while
 * listener callbacks run outside it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The app's operations: each screen creates a record, attaches itself and gets the record back on
 * the main thread once the SDK answered. A record nobody takes stays queued for listenerOwner.
 */
public final class DownloadOperations {
    public final DebugLog log;
    /** Changes with every process, so a screen can tell whether its saved ids still mean anything. */
    public final String token = UUID.randomUUID().toString();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Live records by id; deliver treats a record missing here as cancelled or released.
     */
    public final HashMap<Long, OperationRecord> records = new HashMap<>();
    /**
     * Done records that no listener accepted, in arrival order.
     */
    public final ArrayList<OperationRecord> queued = new ArrayList<>();
    public OperationListener listenerOwner;
    public long lastId;

    public DownloadOperations(DebugLog log) {
        this.log = log;
    }

    public final OperationRecord createOperation(String label, OneDmClient source) {
        return createOperation(label, source, Collections.emptyList(), false, false);
    }

    public final synchronized OperationRecord createOperation(String label, OneDmClient source, List<String> links, boolean useAlternate, boolean ignored) {
        // Ids start at 1 and rise under the lock, so no two records share one within this process.
        OperationRecord record = new OperationRecord(++lastId, label, source, links, useAlternate, ignored);
        records.put(record.id, record);
        return record;
    }

    public final OperationRecord createCheckOperation(String label, OneDmClient source) {
        return createOperation(label, source);
    }

    /** A record that is already done is delivered again to the new listener. */
    public final void attach(OperationRecord record, OperationListener listener) {
        record.listener = listener;
        // Posted rather than called, so delivery stays on the main thread and happens after attach
        // returns.
        if (record.done) handler.post(() -> deliver(record));
    }

    public final synchronized void removeListener(long id, OperationListener listener) {
        OperationRecord record = records.get(id);
        // Clears only if the same listener is still attached, so an older screen cannot detach a
        // newer one.
        if (record != null && record.listener == listener) record.listener = null;
    }

    public final synchronized OperationRecord peek(long id) {
        return records.get(id);
    }

    public final synchronized OperationRecord release(long id) {
        OperationRecord record = records.remove(id);
        // Also dropped from the queue so deliverQueued cannot offer it again.
        if (record != null) queued.remove(record);
        return record;
    }

    /** The record is dropped and its answer never delivered. */
    public final void cancel(long id) {
        OperationRecord record = release(id);
        if (record != null) record.cancelled = true;
    }

    /** Called from any thread once the record holds its outcome. */
    public final void update(OperationRecord record) {
        // done is set before posting, so an attach that comes later redelivers.
        record.done = true;
        if (log.enabled) {
            Result result = record.result;
            log.log(record.label + ": " + (result != null ? OneDmClient.describeCode(result.code) : String.valueOf(record.code)));
        }
        handler.post(() -> deliver(record));
    }

    public final void deliver(OperationRecord record) {
        synchronized (this) {
            // Checked under the lock: a cancelled or released record, or one whose id now maps to
            // another record, is skipped.
            if (record.cancelled || records.get(record.id) != record) return;
        }
        OperationListener listener = record.listener;
        // The attached listener is tried first and the owner second; true from either consumes and
        // releases the record.
        if (listener != null && listener.onOperation(record)) {
            release(record.id);
            return;
        }
        OperationListener owner = listenerOwner;
        if (owner != null && owner.onOperation(record)) {
            release(record.id);
            return;
        }
        synchronized (this) {
            // The contains check avoids duplicates when one record is delivered twice, for example
            // by update and by attach.
            if (!queued.contains(record)) queued.add(record);
        }
    }

    /** Offers the queued records again, oldest first (after a snackbar went away). */
    public final void deliverQueued() {
        ArrayList<OperationRecord> list;
        synchronized (this) {
            // Copied and cleared under the lock, then delivered outside it, so listeners run
            // unlocked and records still refused go back into queued.
            list = new ArrayList<>(queued);
            queued.clear();
        }
        for (OperationRecord record : list) deliver(record);
    }
}
