package unnamed;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.strictmode.FragmentReuseViolation;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

/**
 * Helpers for reporting a fragment-reuse StrictMode violation and then running any queued work on
 * the fragment and its parents.
 */
public abstract class FragmentStrictModeUtils {
    public static final FragmentStrictMode.Policy defaultPolicy = FragmentStrictMode.Policy.LAX;

    /**
     * Walks up from the fragment through each parent fragment and reaches the fragment manager of
     * each one that is added. A null fragment returns the default policy at once.
     */
    public static FragmentStrictMode.Policy getNearestPolicy(Fragment fragment) {
        while (fragment != null) {
            if (fragment.isAdded()) {
                fragment.getParentFragmentManager();
            }
            fragment = fragment.getParentFragment();
        }
        return defaultPolicy;
    }

    public static void logStrictModeViolation(Violation violation) {
        boolean logging = FragmentManager.isLoggingEnabled(Log.DEBUG);
        if (logging) {
            Log.d("FragmentManager", "StrictMode violation in " + violation.getFragment().getClass().getName(), violation);
        }
    }

    public static final void reportFragmentReuse(Fragment fragment, String oldId) {
        // The violation's message is "Attempting to reuse fragment <fragment> with previous ID <oldId>".
        Violation violation = new FragmentReuseViolation(fragment, oldId);
        logStrictModeViolation(violation);
        // Runs after logging, so the message describes the fragment before its ancestors are walked.
        getNearestPolicy(fragment);
    }
}
