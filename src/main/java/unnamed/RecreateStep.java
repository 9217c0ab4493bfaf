/*
 * Performs one step of activity recreation when posted, chosen by kind; first and second are
 * untyped and are cast differently for each kind.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

/**
 * One posted step of recreating an activity. Kind 0 stops the activity with token {@code second}
 * on activity thread {@code first}; kind 1 hands token {@code second} to the callbacks in
 * {@code first}; kind 2 unregisters callbacks {@code second} from application {@code first}.
 */
public final class RecreateStep implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public RecreateStep(int kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    // Prefers the three-argument stop method when it was found, and otherwise
                    // falls back to the two-argument legacy one.
                    if (ActivityRecreateHelper.stopMethod != null) {
                        ActivityRecreateHelper.stopMethod.invoke(first, second, false, "AppCompat recreation");
                    } else {
                        ActivityRecreateHelper.stopMethodLegacy.invoke(first, second, false);
                    }
                } catch (Throwable t) {
                    // Failures are logged rather than rethrown, because catching Throwable keeps
                    // this posted message from ever crashing the main loop.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                break;
            // Stores the token in the callbacks object so queueStop can compare against it later.
            case 1:
                ((RecreateCallbacks) first).token = second;
                break;
            // Every kind other than 0 and 1 takes this branch, so an unexpected kind is cast as an
            // unregister step.
            default:
                ((Application) first).unregisterActivityLifecycleCallbacks((RecreateCallbacks) second);
                break;
        }
    }
}
