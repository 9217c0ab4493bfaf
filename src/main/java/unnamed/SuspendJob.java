/*
 * Puts the task on its sink callback before calling it, so the callback has the task at hand. A
 * task with no group completes its activation with the stored result. A grouped task moves on to
 * the next step, and the result is not passed to it.
 */
package unnamed;

/** Hands a guided task's answer to its ActivityLoadCallback (the task waits in status 5). */
public final class SuspendJob implements Runnable {
    public final DownloadTask task;
    public final Result result;
    public final int kind;

    public SuspendJob(DownloadTask task, Result result, int kind) {
        this.task = task;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ActivityLoadCallback callback = task.sink;
        callback.task = task;
        if (task.group == null) {
            callback.completeActivation(result);
        } else {
            callback.resolveNextStep();
        }
    }
}
