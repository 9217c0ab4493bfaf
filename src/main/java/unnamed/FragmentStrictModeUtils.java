package unnamed;

import android.util.Log;

/**
 * Helpers for reporting a fragment-reuse StrictMode violation and then running any queued work on
 * the fragment and its parents.
 */
public abstract class FragmentStrictModeUtils {
    public static final EmptyState defaultState = EmptyState.INSTANCE;

    /**
     * Walks up from the fragment through each parentFragment and runs pending work only where some
     * is queued. A null fragment returns the default state at once.
     */
    public static EmptyState runPendingTransactions(Fragment fragment) {
        while (fragment != null) {
            if (fragment.hasPendingWork()) {
                fragment.runPendingWork();
            }
            fragment = fragment.parentFragment;
        }
        return defaultState;
    }

    public static void logStrictModeViolation(StrictModeViolation callback) {
        boolean logging = FragmentManager.isLoggable(Log.DEBUG);
        if (logging) {
            Log.d("FragmentManager", "StrictMode violation in " + callback.fragment.getClass().getName(), callback);
        }
    }

    public static final void reportFragmentReuse(Fragment fragment, String oldId) {
        StrictModeViolation callback = new StrictModeViolation(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + oldId);
        logStrictModeViolation(callback);
        // Runs after logging, so the message describes the fragment before its ancestors run their
        // queued work.
        runPendingTransactions(fragment);
    }
}
