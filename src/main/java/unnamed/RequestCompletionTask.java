/*
 * Finishes registering a request for a DownloadTask. It lowers the scheduler's keyedCount under
 * its lock, then either removes the task when cancelled, or stores a PendingRequest under id and
 * replays the events that arrived early for that id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class RequestCompletionTask implements Runnable {
    public final ListenerStub session;
    public final boolean cancelled;
    public final DownloadTask task;
    public final long id;

    @Override
    public final void run() {
        ListenerStub session = this.session;
        boolean cancelled = this.cancelled;
        DownloadTask task = this.task;
        long id = this.id;

        DownloadScheduler ds = session.service;
        // keyedCount drops on both paths, before the cancelled check.
        synchronized (ds.lock) {
            ds.keyedCount--;
        }
        if (cancelled) {
            session.service.removeTasks(Collections.singletonList(task), 0);
            return;
        }

        PendingRequest pending = new PendingRequest(
                task, id, session.counter);
        session.pendingById.put(id, pending);

        // Queued events are removed so they are replayed once. Kind 4 events only raise
        // pending.count and collect non-null entries, other kinds go to finishRequest, and a
        // single dispatchFrame sends everything the shared dispatcher gathered.
        ArrayList queued = (ArrayList)
                session.deferredEvents.remove(id);
        if (queued != null) {
            ChangeDispatcher dispatcher = new ChangeDispatcher(session);
            int i = 0;
            int size = queued.size();
            while (i < size) {
                Command event = (Command) queued.get(i);
                i++;
                if (event.kind == 4) {
                    AppEntry item = event.entry;
                    pending.count += 1;
                    if (item != null) {
                        pending.items.add(item);
                    }
                } else {
                    session.finishRequest(pending, event, dispatcher);
                }
            }
            session.dispatchFrame(dispatcher);
        }
    }

    public RequestCompletionTask(ListenerStub session, boolean cancelled, DownloadTask task, long id) {
        this.session = session;
        this.cancelled = cancelled;
        this.task = task;
        this.id = id;
    }
}
