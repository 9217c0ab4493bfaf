/*
 * Two static log helpers that share the "OneDm" tag, one at error level and one at warning level.
 * An instance's onComplete does nothing, so results sent to it are dropped; kind is stored but
 * never read.
 */
package unnamed;

import android.util.Log;

/**
 * Logging of misuse the SDK and the app tolerate; an instance is the callback of the scheduler's
 * own requests (start tasks, follow-up access requests), whose answers go nowhere.
 */
public final class Flags implements CompletionCallback {
    public final int kind;

    public Flags(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Result result) {
    }

    public static void report(String message) {
        Log.e("OneDm", message);
    }

    public static void warn(String message) {
        Log.w("OneDm", message);
    }
}
