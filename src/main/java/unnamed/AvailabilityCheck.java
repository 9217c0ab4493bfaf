/*
 * Resolves the target's host on a worker thread, then updates the availability line on the main
 * thread unless a newer check or a hidden screen makes it stale.
 */
package unnamed;

import idm.internet.download.manager.sdk.demo.R;
import idm.internet.download.manager.sdk.demo.SettingsActivity;

/**
 * The settings screen's "check now", run on the worker executor: resolves the target's host
 * package at once (as the SDK's availability listeners do) and shows the line on the main thread
 * if requestId is still the screen's current check.
 */
public final class AvailabilityCheck implements Runnable {
    public final SettingsActivity activity;
    public final OneDmClient target;
    public final int requestId;

    public AvailabilityCheck(SettingsActivity activity, OneDmClient target, int requestId) {
        this.activity = activity;
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        int code = target.sdk.resolveSafely(target.packageNames).code;
        // As for the listeners, an internal error while resolving reads as "not installed".
        final int state = code == 116 ? 200 : code;
        // Views are touched only on the main thread, so the line is updated through the main
        // handler.
        activity.app.mainHandler.post(() -> {
            SettingsActivity activity = this.activity;
            // For example, if check 3 finishes after check 4 started, it sees generation 4 and
            // leaves the line alone.
            if (requestId != activity.asyncGeneration || !activity.visible) {
                return;
            }
            activity.availabilityView.setText(
                activity.getString(R.string.availability_line,
                    activity.getString(R.string.availability_now),
                    OneDmClient.describeCode(state),
                    Integer.valueOf(state)));
        });
    }
}
