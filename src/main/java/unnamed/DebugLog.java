/*
 * Keeps the last 200 messages and their timestamps in fixed arrays used as a ring, and tells a
 * settings screen on the main thread after each write. Writes are locked on this object; count
 * only grows and its remainder by 200 picks the slot. enabled is volatile so other threads can
 * check it without locking before calling log.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import idm.internet.download.manager.sdk.demo.SettingsActivity;

/** A ring of the last 200 log lines with their times; the settings screen shows it. */
public final class DebugLog {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean enabled;
    /** Lines ever logged; the newest is at (count - 1) % 200. */
    public int count;
    public final long[] times = new long[200];
    public final String[] messages = new String[200];
    public SettingsActivity listener;

    public final void log(String message) {
        synchronized (this) {
            // The remainder wraps the slot: the 201st line, written at count 200, overwrites slot
            // 0.
            int index = count % 200;
            messages[index] = message;
            times[index] = System.currentTimeMillis();
            count++;
        }
        // Posted outside the lock to the main thread; the listener is read there, so a null one
        // means no refresh.
        handler.post(() -> {
            SettingsActivity activity = listener;
            if (activity != null) activity.refreshLog();
        });
    }
}
