package unnamed;

import android.view.View;

/** The platform delegate that a {@link AccessibilityDelegateCompat} is reached through. */
public final class AccessibilityBridge extends View.AccessibilityDelegate {
    public final AccessibilityDelegateCompat compat;

    public AccessibilityBridge(AccessibilityDelegateCompat compat) {
        this.compat = compat;
    }
}
