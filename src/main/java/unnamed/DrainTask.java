/*
 * Wraps OneDmScheduler.drainQueue as a Runnable that can be posted elsewhere; run passes only the
 * held scheduler and never reads kind.
 */
package unnamed;

/** Drains the scheduler's intake queue (OneDmScheduler.drainQueue). */
public final class DrainTask implements Runnable {
    public final OneDmScheduler scheduler;
    public final int kind;

    public DrainTask(OneDmScheduler scheduler, int kind) {
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        OneDmScheduler.drainQueue(scheduler);
    }
}
