/*
 * Plain holder with one public field.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

/** Holds the back callback while it is registered, and null otherwise. */
public class BackHost {
    public OnBackInvokedCallback callback;
}
