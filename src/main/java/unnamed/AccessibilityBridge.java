/*
 * Keeps the compat delegate it was made for. It overrides none of the platform delegate's methods,
 * so every call gets the platform default.
 */
package unnamed;

import android.view.View;

/** The platform delegate made for each {@link AccessibilityDelegateCompat}; it keeps a reference to it. */
public final class AccessibilityBridge extends View.AccessibilityDelegate {
    public final AccessibilityDelegateCompat compat;

    public AccessibilityBridge(AccessibilityDelegateCompat compat) {
        this.compat = compat;
    }
}
