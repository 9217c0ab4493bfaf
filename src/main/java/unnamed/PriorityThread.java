/*
 * Thread that lowers itself to background priority, then runs its runnable. setThreadPriority is
 * called inside run because it acts on the calling thread.
 */
package unnamed;

public final class PriorityThread extends Thread {
    public final int priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(this.priority);
        super.run();
    }

    public PriorityThread(Runnable runnable) {
        super(runnable, "fonts-androidx");
    }
}
