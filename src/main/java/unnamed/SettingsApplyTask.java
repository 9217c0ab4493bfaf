/*
 * Carries the loaded settings from DispatchRunnable into DemoApp on the main thread and finishes
 * start-up there. Setting ready before draining is what lets one pass over pendingTasks run
 * everything that was deferred.
 */
package unnamed;

import idm.internet.download.manager.sdk.demo.DemoApp;

import java.util.ArrayList;

/**
 * Posted to the main thread by DispatchRunnable kind 9: applies the saved order and log setting,
 * marks the app ready and runs the tasks queued by runWhenReady, oldest first.
 */
public final class SettingsApplyTask implements Runnable {
    public final int kind;
    public final DemoApp app;
    public final String order;
    public final boolean log;

    public SettingsApplyTask(int kind, DemoApp app, String order, boolean log) {
        this.kind = kind;
        this.app = app;
        this.order = order;
        this.log = log;
    }

    @Override
    public final void run() {
        DemoApp app = this.app;
        app.preferredOrder = order;
        app.store.enabled = log;
        app.ready = true;
        // Tasks queued from here on run at once (ready is set), so the copy is the whole queue.
        ArrayList<Runnable> tasks = new ArrayList<>(app.pendingTasks);
        // The queue is copied and cleared before any task runs, so a task that changes
        // pendingTasks cannot disturb the loop.
        app.pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
