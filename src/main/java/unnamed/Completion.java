/*
 * Callback that, when the access request answers, queues a task on the scheduler's event queue and
 * then wakes the queue.
 */
package unnamed;

/**
 * Answer of the access request ListenerStub.reportDone sends when the stream lost read access:
 * another report is allowed once it came back, unless the state moved on meanwhile.
 */
public final class Completion implements CompletionCallback {
    public final int generation;
    public final DownloadScheduler scheduler;

    public Completion(int generation, DownloadScheduler scheduler) {
        this.generation = generation;
        this.scheduler = scheduler;
    }

    @Override
    public final void onComplete(Result result) {
        ListenerStub queue = scheduler.eventQueue;
        queue.enqueue(() -> {
            // Reopens reporting only if the queue's generation still equals the one captured when
            // the request went out; a newer state leaves reported untouched.
            if (queue.generation == generation) queue.reported = false;
        });
        queue.flushNotify();
    }
}
