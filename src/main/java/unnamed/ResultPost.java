/*
 * Delivers availability results on the main thread by kind. Kind 9 launches the resolved package
 * from an activity held weakly. Every other kind treats payload as a list of LongResultListener
 * and passes each one the same code.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Main-thread results of the availability calls. Kind 1: the availability code to every waiting
 * listener. Kind 9: opens the resolved host app from the activity, if it is still there.
 */
public final class ResultPost implements Runnable {
    public final int code;
    public final int kind;
    public final Object payload;
    public final Object extra;

    public ResultPost(int code, int kind, Object payload) {
        this(code, kind, payload, null);
    }

    public ResultPost(int code, int kind, Object payload, Object extra) {
        this.code = code;
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        if (kind == 9) {
            // Holding the activity weakly means a posted launch does not keep it alive, so the
            // reference may already be cleared.
            Activity activity = (Activity) ((WeakReference) payload).get();
            ResolvedPackage resolved = (ResolvedPackage) extra;
            // Nothing is started from an activity that is gone or finishing.
            if (activity == null || activity.isFinishing()) return;
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(resolved.name);
            // If the package has no launch entry, nothing is started.
            if (launch == null) return;
            // Any RuntimeException from the start, such as no matching activity, is dropped, so
            // the posted runnable does not throw.
            try {
                activity.startActivity(launch);
            } catch (RuntimeException ignored) {
            }
            return;
        }
        ArrayList listeners = (ArrayList) payload;
        // A null list means no listener is waiting.
        if (listeners == null) return;
        for (Object listener : listeners) ((LongResultListener) listener).onResult(code);
    }
}
