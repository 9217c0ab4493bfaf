package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Delivers a queued snapshot and queued change batches to subscribers, skipping any subscriber
 * that is no longer registered with the owner's service.
 */
public final class ChangeDispatcher implements Runnable {
  public final ListenerStub owner;
  /**
   * Whether subscribers of the change batches also receive
   * {@link AccessStateUpdater#updateAccess(long, boolean)}.
   */
  public boolean dispatchEnabled;

  public ArrayList<Object> pendingUpdates;
  public ArrayList<Object> changes;
  /** Full list delivered to {@link #subscribers}. */
  public List<AppEntry> snapshot;
  /** Active subscribers that skip {@link #pendingUpdates}. */
  public Set<AccessStateUpdater> ignoredSubscribers;

  public ArrayList<AppEntry> pendingItems;
  /** Subscribers that receive the snapshot. */
  public ArrayList<AccessStateUpdater> subscribers;
  /** Subscribers that receive the change batches. */
  public ArrayList<AccessStateUpdater> activeSubscribers;

  /** Task and result pairs handed to the owner's service after delivery. */
  public ArrayList<Object[]> callbacks;

  /** Shared timestamp for AccessStateUpdater#updateAccess(long,boolean). */
  public long timestamp;
  /** Shared notify flag for AccessStateUpdater#updateAccess(long,boolean). */
  public boolean notifyFlag;
  /** Whether to clear the owner's running flag and schedule another pass. */
  public boolean needsRepost;

  public ChangeDispatcher(ListenerStub owner) {
    this.owner = owner;
  }

  /**
   * Delivers the snapshot, then the pending updates, pending items and changes to every
   * subscriber that is still registered, then hands over the queued callbacks.
   */
  @Override
  public void run() {
    if (snapshot != null) {
      final var subscribers = this.subscribers;
      for (int i = 0, count = subscribers.size(); i < count; i++) {
        final var subscriber = subscribers.get(i);
        // Each subscriber gets its own version. MIN_VALUE makes the first check do the registry
        // lookup unless staleCount equals it.
        final var version = new int[] {Integer.MIN_VALUE};
        if (!isCurrent(subscriber, version)) continue;
        subscriber.applySnapshot(snapshot);
        // A subscriber can be unregistered while applySnapshot runs, so it is checked again before
        // updateAccess.
        if (isCurrent(subscriber, version)) subscriber.updateAccess(timestamp, notifyFlag);
      }
    }

    if (activeSubscribers != null) {
      // pendingItems, pendingUpdates and changes are wrapped or copied once, and every subscriber
      // shares the result.
      final List<AppEntry> pendingItems = this.pendingItems != null ? Collections.unmodifiableList(this.pendingItems) : null;
      final var pendingUpdates = copyAndUnwrap(this.pendingUpdates);
      final var changes = copyAndUnwrap(this.changes);
      final var subscribers = this.activeSubscribers;
      for (int i = 0, count = subscribers.size(); i < count; i++) {
          final var subscriber = subscribers.get(i);
          final var version = new int[] {Integer.MIN_VALUE};
          if (!isCurrent(subscriber, version)) continue;
          // Subscribers in ignoredSubscribers skip the pending updates.
          if ((ignoredSubscribers == null || !ignoredSubscribers.contains(subscriber)) && pendingUpdates != null
              && !dispatchList(subscriber, version, pendingUpdates)) continue;
          // A false from dispatchList means the subscriber dropped out part way, so everything
          // after that point is skipped.
          if (pendingItems != null) {
              subscriber.applySnapshot(pendingItems);
              if (!isCurrent(subscriber, version)) continue;
            }
            // This reads as (changes != null && !dispatchList(...)) || !dispatchEnabled. When
            // dispatchEnabled is false, changes are still applied and only updateAccess is
            // skipped.
            if (changes != null && !dispatchList(subscriber, version, changes) || !dispatchEnabled) continue;
            subscriber.updateAccess(timestamp, notifyFlag);
      }
    }

    if (callbacks != null) {
      for (int i = 0, count = callbacks.size(); i < count; i++) {
        final var pair = callbacks.get(i);
        // Callbacks run only after every subscriber has been served. Each entry is a
        // {DownloadTask, Result} pair.
        owner.service.completeSuspended((DownloadTask) pair[0], (Result) pair[1]);
      }
    }

    if (needsRepost) {
      final var owner = this.owner;
      var submit = false;
      // Both flags change together under owner.lock, so passes that race submit at most one
      // NotifyTask. The submit itself happens outside the lock.
      synchronized (owner.lock) {
        owner.running = false;
        if (!owner.scheduled) {
          owner.scheduled = true;
          submit = true;
        }
      }

      if (submit) {
        owner.executors.drainExecutor.execute(new NotifyTask(owner, 2));
      }
    }
  }

  /** Returns a copy of {@code source} in which each batch of changes becomes an unmodifiable list; deletions are kept as they are. */
  public static ArrayList<Object> copyAndUnwrap(ArrayList<Object> source) {
    if (source == null) return null;

    final var list = new ArrayList<>(source.size());
    for (final var o : source) {
      // Any entry that is not a Deletion must be a LinkedHashMap. Its values are copied, so a
      // later addChange cannot alter a list already handed out.
      if (o instanceof Deletion) list.add(o);
      else list.add(Collections.unmodifiableList(new ArrayList<>(((LinkedHashMap<String, AppEntry>) o).values())));
    }
    return list;
  }

  /** Queues a change, replacing an earlier change with the same key in the latest batch. */
  public void addChange(AppEntry appEntry) {
    if (changes == null) changes = new ArrayList<>(2);

    // Only the last entry can be merged into. If the last entry is a Deletion, a new batch starts,
    // which keeps deletions and changes in order.
    final var last = changes.isEmpty() ? null : changes.get(changes.size() - 1);
    final LinkedHashMap<String, AppEntry> batch = last instanceof LinkedHashMap ?
            (LinkedHashMap<String, AppEntry>) last : new LinkedHashMap<>();
    if (last != batch) changes.add(batch);

    final String key = appEntry.id;
    // Removing before putting moves the key to the end of insertion order. For example, {a, b}
    // followed by addChange(a) becomes {b, a}.
    batch.remove(key);
    batch.put(key, appEntry);
  }

  /** Applies deletions and change batches to the subscriber's list; returns false once the subscriber is no longer current. */
  public boolean dispatchList(AccessStateUpdater subscriber, int[] version, ArrayList<Object> source) {
    for (int i = 0, count = source.size(); i < count; i++) {
      final var item = source.get(i);
      if (item instanceof Deletion) {
        final var key = ((Deletion) item).key;
        final var reason = ((Deletion) item).reason;
        final var activity = subscriber.activity;
        final var store = activity.app.store;
        if (store.enabled) store.log("removed: " + key + " (" + CompatUtils.describeState(reason) + ")");
        final var listState = activity.listState;
        if (listState.loading) {
          // Remove-then-put places the key last in entries, with a null value.
          listState.pending.remove(key);
          listState.pending.put(key, null);
        }
        // notifyChanged runs only when the key was actually present.
        if (listState.items.remove(key) != null) listState.notifyChanged();
      } else {
        final var changes = (List<AppEntry>) item;
        final var activity = subscriber.activity;
        final var store = activity.app.store;
        if (store.enabled) {
          // Logs at most three entries and the number of the rest.
          final StringBuilder summary = new StringBuilder();
          // For example, five changes log three entries followed by " +2 more".
          final int shown = Math.min(changes.size(), 3);
          for (int n = 0; n < shown; n++) {
            final AppEntry appEntry = changes.get(n);
            if (n > 0) {
              summary.append(", ");
            }
            summary.append(appEntry.id);
            summary.append(' ');
            summary.append(CompatUtils.describeState(appEntry.state));
            // Progress is omitted when it is negative.
            if (appEntry.progress >= 0) {
              summary.append(' ');
              summary.append(appEntry.progress);
              summary.append('%');
            }
          }
          if (changes.size() > shown) {
            summary.append(" +");
            summary.append(changes.size() - shown);
            summary.append(" more");
          }
          store.log("changed: " + summary);
        }
        final var listState = activity.listState;
        var changed = false;
        // Every entry is applied first, so the list is notified at most once per batch.
        for (var appEntry : changes) {
          changed |= listState.update(appEntry);
        }
        if (changed) listState.notifyChanged();
      }
      // Checked after each item. Once the subscriber stops being current, the rest of the list is
      // not delivered to it.
      if (!isCurrent(subscriber, version)) return false;
    }
    return true;
  }

  /**
   * Returns whether the subscriber is still registered with the owner's service. The lookup is
   * skipped while the stored version matches the current one.
   */
  public boolean isCurrent(AccessStateUpdater subscriber, int[] version) {
    final var staleCount = this.owner.executors.staleCount;
    final var expected = version[0];
    // When staleCount is unchanged since the last check, the lock and the lookup are skipped.
    if (expected == staleCount) return true;

    // The version is stored before the lookup. A later call with the same staleCount therefore
    // returns true even if this call returns false.
    version[0] = staleCount;
    final var executors = this.owner.executors;
    final var currentStore = this.owner.service;
    synchronized (executors.lock) {
      final ArrayList<?> list = (ArrayList<?>) executors.ownersByKey.get(subscriber);
      if (list == null) return false;
      for (int i = 0, count = list.size(); i < count; i++) {
        // The subscriber counts as current only if one of its registrations has the identical
        // scheduler object (==) to owner.service.
        if (((Registration) list.get(i)).owner == currentStore) return true;
      }
      return false;
    }
  }
}
