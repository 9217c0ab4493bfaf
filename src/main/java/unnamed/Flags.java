package unnamed;

import android.util.Log;

/** Logging of misuse the SDK and the app tolerate. */
public final class Flags {
    public static void report(String message) {
        Log.e("OneDm", message);
    }

    public static void warn(String message) {
        Log.w("OneDm", message);
    }
}
