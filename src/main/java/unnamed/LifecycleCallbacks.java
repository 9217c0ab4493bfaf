/*
 * Tracks stopped activities as keys in the scheduler's weakCallbacks map. Stopping or saving state
 * adds an activity, while starting, resuming or destroying removes it. Create and pause leave the
 * map unchanged.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps OneDmScheduler.weakCallbacks holding the activities that are stopped, which must not start
 * the host's screen.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final OneDmScheduler scheduler;
    // Read through ActivityLoadCallback.lifecycleCallback, which nothing sets, so these stay unset.
    public Application application;
    public boolean pending;

    public LifecycleCallbacks(OneDmScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Each put or remove happens under the scheduler's own lock. A stopped activity maps to TRUE,
     * and any other activity loses its entry.
     */
    public final void mark(Activity activity, boolean stopped) {
        synchronized (scheduler.lock) {
            if (stopped) scheduler.weakCallbacks.put(activity, Boolean.TRUE);
            else scheduler.weakCallbacks.remove(activity);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        mark(activity, false);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        mark(activity, false);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        mark(activity, true);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saving instance state also marks the activity as stopped.
        mark(activity, true);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Destroying removes the entry, so a finished activity is not left marked as stopped.
        mark(activity, false);
    }
}
