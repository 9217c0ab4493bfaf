/*
 * Follows one activity by identity. Its start sets started, and its destroy clears the reference
 * and sets destroyed. The pause of any activity after that tries queueStop once. That succeeds
 * only if token has already been set and the paused activity's token object and hash match the
 * ones recorded. The reflective fields and the main handler come from ActivityRecreateHelper.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activity being recreated. If it is destroyed and then paused without having been
 * started again, its stop is queued on the main thread, which the platform would otherwise skip.
 */
public final class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object token;
    public Activity activity;
    public final int recreatingHashCode;
    public boolean started;
    public boolean destroyed;
    public boolean stopQueued;

    public RecreateCallbacks(Activity activity) {
        this.activity = activity;
        // The hash is kept because activity is cleared on destroy, so a later paused instance can
        // still be matched.
        this.recreatingHashCode = activity.hashCode();
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity a) {
        if (activity == a) {
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity a) {}

    @Override
    public void onActivityPaused(Activity a) {
        // The check runs for every paused activity, and queueStop filters by token and hash;
        // stopQueued makes sure it succeeds at most once.
        if (destroyed && !stopQueued && !started && queueStop(a)) {
            stopQueued = true;
            // Drops the token reference once the stop has been queued.
            token = null;
        }
    }

    @Override
    public void onActivityStopped(Activity a) {}

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity a) {
        if (activity == a) {
            // Clears the reference so this callback object does not keep the destroyed activity
            // alive.
            activity = null;
            destroyed = true;
        }
    }

    /** Queues the stop when {@code a} is still the recreated activity; false otherwise. */
    private boolean queueStop(Activity a) {
        try {
            Object activityToken = ActivityRecreateHelper.tokenField.get(a);
            // Compares references, not equality: the activity's token must be the exact object
            // stored earlier, so a non-null token fails while token is still null.
            if (activityToken != token || a.hashCode() != recreatingHashCode) {
                return false;
            }
            Object activityThread = ActivityRecreateHelper.mainThreadField.get(a);
            // Posting at the front of the queue makes the stop run before other main-thread
            // messages that are already waiting.
            ActivityRecreateHelper.mainHandler.postAtFrontOfQueue(new RecreateStep(0, activityThread, activityToken, false));
            return true;
        } catch (Throwable t) {
            // Any reflection failure returns false without setting stopQueued, so a later pause
            // can try again.
            return false;
        }
    }
}
