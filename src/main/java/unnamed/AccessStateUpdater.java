package unnamed;

import idm.internet.download.manager.sdk.demo.MainActivity;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// Applies access changes and app snapshots to the activity's list state.
public final class AccessStateUpdater {

    public final MainActivity activity;

    public AccessStateUpdater(MainActivity activity) {
        this.activity = activity;
    }

    public final void updateAccess(long mask, boolean everything) {
        MainActivity activity = this.activity;
        DebugLog dbg = activity.app.store;
        if (dbg.enabled) {
            dbg.log("access: " + CompatUtils.describeScopes(mask) + (everything ? "" : ", other apps off"));
        }
        AccessState listState = activity.listState;
        // Only the access bit and the other-apps bit are kept, and only while other apps are on.
        long newMask = everything ? mask & 0x100000001L : 0L;
        // -1 marks an unknown previous mask. The masking above never yields -1, so the first call
        // always counts as a change.
        long oldMask = listState.accessMask;
        listState.accessMask = newMask;
        if (oldMask != newMask) {
            // Gained bits are set in newMask but not in oldMask; an unknown old mask counts as
            // nothing gained.
            boolean gained = oldMask != -1L && (~oldMask & newMask) != 0L;
            boolean reset = false;
            // Some access was lost (or the previous state was unknown).
            if (oldMask == -1L || (~newMask & oldMask) != 0L) {
                // A running read is discarded only when access is really lost, not on the
                // first update.
                if (listState.loading && oldMask != -1L) {
                    listState.generation++;
                    listState.loading = false;
                    listState.pending.clear();
                    listState.filtered = false;
                    reset = true;
                }
                Iterator it = listState.items.values().iterator();
                boolean removed = false;
                while (it.hasNext()) {
                    AppEntry entry = (AppEntry) it.next();
                    // An entry survives only with the access bit set and either the other-apps bit
                    // or its own alwaysAllowed flag.
                    if ((newMask & 1L) != 0L && ((newMask & 0x100000000L) != 0L || entry.alwaysAllowed)) {
                        continue;
                    }
                    it.remove();
                    removed = true;
                }
                if (removed) {
                    listState.notifyChanged();
                }
            }
            // Reloads only when access was added or a read was reset, and only while the
            // access bit is set.
            if ((gained || reset) && (newMask & 1L) != 0L) {
                listState.listener.activity.loadDownloads(false);
            }
        }
        // These run on every call, even when the mask did not change.
        activity.refreshLayout.setRefreshing(activity.listState.loading);
        activity.accessMask = mask;
        activity.accessSwitchOn = everything;
        activity.updateStatus();
    }

    public final void applySnapshot(List<AppEntry> entries) {
        MainActivity activity = this.activity;
        DebugLog dbg = activity.app.store;
        if (dbg.enabled) {
            dbg.log("snapshot: " + entries.size() + " active");
        }
        AccessState listState = activity.listState;
        // The first snapshot only merges entries; nothing is removed.
        boolean first = listState.awaitingSnapshot;
        listState.awaitingSnapshot = false;
        boolean dirty = false;
        for (AppEntry e : entries) {
            dirty |= listState.update(e);
        }
        if (!first) {
            // Outside filter 78, a snapshot only merges and always triggers a reload.
            if (listState.filter != 78) {
                if (dirty) {
                    listState.notifyChanged();
                }
                listState.listener.activity.loadDownloads(false);
                return;
            }
            if (listState.loading) {
                listState.filtered = true;
            }
            // Entries missing from this snapshot are removed.
            java.util.Set<String> seen = new HashSet<>(Math.max(4, entries.size() * 2));
            for (AppEntry e : entries) {
                seen.add(e.id);
            }
            Iterator it = listState.items.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!seen.contains(key)) {
                    it.remove();
                    if (listState.loading) {
                        AbstractMap tombstones = listState.pending;
                        // Removing before putting re-inserts the key, which moves it to the end of
                        // an insertion-ordered map.
                        tombstones.remove(key);
                        tombstones.put(key, null);
                    }
                    dirty = true;
                }
            }
        }
        if (dirty) {
            listState.notifyChanged();
        }
    }

}
