/*
 * Keeps the rows for the main list and the changes that arrive while a read runs. update routes
 * each changed download into pending during a load and into the visible rows by the filter.
 * notifyChanged then informs the listener.
 */
package unnamed;

import java.util.LinkedHashMap;

/**
 * The main screen's list: the rows shown under the state filter, and the changes that arrived
 * while a read is running (a null value is a removal).
 */
public final class AccessState {
    public final StateCallback listener;
    public int generation;
    public boolean loading;
    public final LinkedHashMap<String, AppEntry> pending = new LinkedHashMap<>();
    /** A snapshot arrived during the read: the read's entries are kept only if pending has them. */
    public boolean filtered;
    public LinkedHashMap<String, AppEntry> items = new LinkedHashMap<>();
    /** Bit 1 << state per accepted state; -1 accepts all. */
    public int filter = 78;
    public boolean refreshing;
    /** The access bits last applied by AccessStateUpdater; -1 while unknown. */
    public long accessMask = -1L;
    public boolean awaitingSnapshot;

    public AccessState(StateCallback listener) {
        this.listener = listener;
    }

    public final boolean matches(AppEntry entry) {
        // For example, a filter of 8 (1 << 3) accepts only entries whose state is 3.
        return filter == -1 || (filter & (1 << entry.state)) != 0;
    }

    /** Applies one changed download; returns whether the rows changed. */
    public final boolean update(AppEntry entry) {
        if (loading) {
            // Removing before putting moves the id to the end of the insertion order, so pending
            // stays ordered by each entry's latest change.
            pending.remove(entry.id);
            pending.put(entry.id, entry);
        }
        if (matches(entry)) {
            // Compares by reference, so putting the same instance again counts as no change.
            return items.put(entry.id, entry) != entry;
        }
        // A non-matching entry drops its row, and this is true only if a row was there.
        return items.remove(entry.id) != null;
    }

    public final void notifyChanged() {
        listener.onStateChanged();
    }
}
